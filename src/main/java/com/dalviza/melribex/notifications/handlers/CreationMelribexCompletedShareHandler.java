/*
 * Builds the pending intent for a notification offering to share a finished melribex and, on tap,
 * opens the direct-message share screen above the main screen. createPendingIntent packs the
 * melribex and a SelectionState into an intent routed through NotificationInteractionService to
 * this class. handle reads both back under the same keys, sends a tap metric, and starts the two
 * activities as a single back stack.
 */
package com.dalviza.melribex.notifications.handlers;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedShareNotificationTappedEvent;
import com.dalviza.melribex.notifications.NotificationInteractionHandler;
import com.dalviza.melribex.notifications.NotificationInteractionService;
import com.dalviza.melribex.util.ActivityConstants;

public class CreationMelribexCompletedShareHandler implements NotificationInteractionHandler {

    /**
     * Built from the same argument as the melribex key in CreationMelribexCompletedHandler.
     */
    public static final String melribexExtraKey = ActivityConstants.extraName("MELRIBEX");

    public static final String selectionStateExtraKey = ActivityConstants.extraName(
            "SELECTION_STATE");

    /**
     * Pending intents are matched by requestCode under FLAG_UPDATE_CURRENT, so reusing a code
     * replaces both extras on the earlier notification's intent.
     */
    public static PendingIntent createPendingIntent(final Context context,
                                                    final int requestCode,
                                                    final Melribex melribex,
                                                    final SelectionState selectionState) {
        return PendingIntent.getService(context,
                requestCode,
                NotificationInteractionService.createIntent(context, CreationMelribexCompletedShareHandler.class)
                        .putExtra(melribexExtraKey, melribex)
                        .putExtra(selectionStateExtraKey, selectionState),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void handle(final Context context, final Intent intent) {
        new MelribexCompletedShareNotificationTappedEvent().send();
        // Both extras must have been set by createPendingIntent: getId() is called on melribex
        // below without a null check.
        final Melribex melribex = intent.getParcelableExtra(melribexExtraKey);
        final SelectionState selectionState = intent.getParcelableExtra(selectionStateExtraKey);
        // This is the framework android.app TaskStackBuilder, unlike the support version in
        // CreationMelribexCompletedHandler. MainActivity sits under the share screen, so back
        // returns to it.
        TaskStackBuilder
                .create(context)
                .addNextIntent(new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN))
                .addNextIntent(DirectMessageShareMelribexToRoomActivity.createIntent(
                        context,
                        melribex.getId(),
                        selectionState,
                        "Share Notification"))
                .startActivities();
    }
}
