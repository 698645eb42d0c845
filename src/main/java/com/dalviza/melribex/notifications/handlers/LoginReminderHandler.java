/*
 * Handles taps on the login reminder notification. It first calls
 * LoginReminderService.cancelReminders, then records which reminder number was tapped and opens
 * the first-launch screen in a new task. createPendingIntent stores the reminder number in an
 * intent routed through NotificationInteractionService to this class, and handle reads it back
 * under reminderNumExtraKey.
 */
package com.dalviza.melribex.notifications.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.login.LoginReminderService;
import com.dalviza.melribex.metrics.events.registration.GetStartedNotificationTappedEvent;
import com.dalviza.melribex.notifications.NotificationInteractionHandler;
import com.dalviza.melribex.notifications.NotificationInteractionService;
import com.dalviza.melribex.util.ActivityConstants;

public class LoginReminderHandler implements NotificationInteractionHandler {

    public static final String reminderNumExtraKey = ActivityConstants.extraName("REMINDER_NUM");

    /**
     * Fixed code under FLAG_UPDATE_CURRENT, so each new reminder replaces the number on the one
     * pending intent and a tap reports the latest.
     */
    private static final int REQUEST_CODE = 8675;

    public static PendingIntent createPendingIntent(final Context context,
                                                    final int reminderNum) {
        return PendingIntent.getService(context,
                REQUEST_CODE,
                NotificationInteractionService.createIntent(context, LoginReminderHandler.class)
                        .putExtra(reminderNumExtraKey, reminderNum),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void handle(final Context context, final Intent intent) {
        LoginReminderService.cancelReminders(context);
        // A missing extra is counted as the first reminder.
        final int reminderNum = intent.getIntExtra(reminderNumExtraKey, 1);

        final GetStartedNotificationTappedEvent event = new GetStartedNotificationTappedEvent();
        event.attemptCount = reminderNum;
        event.send();

        Activities.startActivity(context, new Intent(context, FirstLaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
