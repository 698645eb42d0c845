/*
 * Builds the pending intent for a failed-creation notification and, on tap, reopens the creation
 * flow for that melribex. createPendingIntent stores only the melribex id in an intent routed via
 * NotificationInteractionService to this class. handle reads the id, sends the same tap metric
 * used for completed melribexes, and gives the id to CreationFlowHelper with AddMomentsActivity
 * and OrganizeMomentsActivity as the back stack.
 */
package com.dalviza.melribex.notifications.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
import com.dalviza.melribex.metrics.events.creation.MelribexCompletedNotificationTappedEvent;
import com.dalviza.melribex.notifications.NotificationInteractionHandler;
import com.dalviza.melribex.notifications.NotificationInteractionService;
import com.dalviza.melribex.util.ActivityConstants;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

public class CreationMelribexErrorHandler implements NotificationInteractionHandler {

    /**
     * Shared by createPendingIntent and handle. If the extra is missing, getStringExtra returns
     * null, and that null is passed to the helper unchanged.
     */
    public static final String melribexIdExtraKey = ActivityConstants.extraName("MELRIBEX_ID");

    /**
     * Fixed request code. With FLAG_UPDATE_CURRENT, a later error notification reuses this pending
     * intent and replaces its melribex id, so a tap delivers only the latest id.
     */
    private static final int REQUEST_CODE = 42069187;

    public static PendingIntent createPendingIntent(final Context context,
                                                    final String melribexId) {
        return PendingIntent.getService(context,
                REQUEST_CODE,
                NotificationInteractionService.createIntent(context, CreationMelribexErrorHandler.class)
                        .putExtra(melribexIdExtraKey, melribexId),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void handle(final Context context, final Intent intent) {
        new MelribexCompletedNotificationTappedEvent().send();
        final String melribexId = intent.getStringExtra(melribexIdExtraKey);
        // handle is given only a Context, so no lifecycle provider is available and null is
        // passed. The cast fixes which constructor receives that null.
        final CreationFlowHelper creationHelper = new CreationFlowHelper(context, (ActivityLifecycleProvider) null);
        creationHelper.melribexId = melribexId;
        creationHelper.backToMain = true;
        creationHelper
                .setBackStack(AddMomentsActivity.class, OrganizeMomentsActivity.class)
                .launch();
    }
}
