/*
 * Posts up to three reminder notifications that ask a logged-out user to get started, and each one
 * schedules the next. start schedules reminder 1. When the service handles an intent, it reads the
 * reminder number; if the user is still logged out, it sends a metric, schedules the next number
 * while the current one is below 3, and shows the notification. Scheduling, cancelling and the
 * notification all use the same value 8675.
 */
package com.dalviza.melribex.login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.metrics.events.registration.GetStartedNotificationShownEvent;
import com.dalviza.melribex.notifications.BaseReminderService;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.notifications.handlers.LoginReminderHandler;
import com.dalviza.melribex.util.ActivityConstants;

public class LoginReminderService extends BaseReminderService {
    private static final String TAG = LoginReminderService.class.getSimpleName();
    /**
     * Carries the 1-based reminder number from each scheduled intent to the next.
     */
    private static final String EXTRA_REMINDER_NUM = ActivityConstants.extraName("REMINDER_NUM");

    @Override
    protected void onHandleIntent(Intent intent) {
        new StringBuilder("onHandleIntent(").append(intent).append(")");

        // A missing extra counts as the first reminder.
        reminderId = intent.getIntExtra(EXTRA_REMINDER_NUM, 1);

        // Once the user is logged in, nothing is shown or scheduled, so the chain of reminders
        // stops.
        if (!AuthApi.isLoggedIn()) {
            GetStartedNotificationShownEvent event = new GetStartedNotificationShownEvent();
            event.attemptCount = reminderId;
            event.send();
            // Schedule the next reminder, up to three in total.
            if (reminderId < 3) {
                Intent nextIntent = new Intent(getApplicationContext(), LoginReminderService.class);
                nextIntent.putExtra(EXTRA_REMINDER_NUM, reminderId + 1);
                setReminder(getApplicationContext(), nextIntent, reminderId + 1, 8675);
            }
            // The tap intent carries the current reminder number.
            PendingIntent pi = LoginReminderHandler.createPendingIntent(getApplicationContext(), reminderId);
            new NotificationsHelper(this)
                .applyDefaults()
                .setText(getString(R.string.fg_string_app_name))
                .setTitle(getString(R.string.fg_string_tap_here_get_started))
                .setWhen(System.currentTimeMillis())
                .showNotificationWithIntent(8675, pi);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginReminderService.class);
        intent.putExtra(EXTRA_REMINDER_NUM, 1);
        // Begins the chain at reminder 1; later numbers are scheduled from onHandleIntent.
        setReminder(context, intent, 1, 8675);
    }

    public static void cancelReminders(Context context) {
        // Uses the same 8675 value that start and onHandleIntent pass when scheduling.
        cancelReminder(context, LoginReminderService.class, 8675);
    }
}
