/*
 * Builds the pending intent for a finished-melribex notification and, on tap, opens that
 * melribex's detail screen on top of the main screen. createPendingIntent stores the melribex as a
 * parcelable extra in an intent aimed at NotificationInteractionService that names this class.
 * handle later reads that same extra back, sends a tap metric, and starts both activities as one
 * back stack.
 */
package com.dalviza.melribex.notifications.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedNotificationTappedEvent;
import com.dalviza.melribex.notifications.NotificationInteractionHandler;
import com.dalviza.melribex.notifications.NotificationInteractionService;
import com.dalviza.melribex.util.ActivityConstants;

public class CreationMelribexCompletedHandler implements NotificationInteractionHandler {

    /**
     * createPendingIntent and handle both use this key, so the melribex survives the round trip
     * through the service.
     */
    public static final String melribexExtraKey = ActivityConstants.extraName("MELRIBEX");

    /**
     * The tap goes to NotificationInteractionService, which is given this handler class. The
     * caller picks requestCode: with FLAG_UPDATE_CURRENT, reusing a code replaces the melribex on
     * the earlier pending intent.
     */
    public static PendingIntent createPendingIntent(final Context context,
                                                    final int requestCode,
                                                    final Melribex melribex) {
        return PendingIntent.getService(context,
                requestCode,
                NotificationInteractionService.createIntent(context, CreationMelribexCompletedHandler.class)
                        .putExtra(melribexExtraKey, melribex),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void handle(final Context context, final Intent intent) {
        new MelribexCompletedNotificationTappedEvent().send();
        final Melribex melribex = (Melribex) intent.getParcelableExtra(melribexExtraKey);
        // MainActivity is added first, so it sits beneath the detail screen and pressing back from
        // the detail screen returns to it.
        TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN))
                .addNextIntent(MelribexDetailActivity.buildMelribexCreateIntent(context, melribex))
                .startActivities();
    }
}
