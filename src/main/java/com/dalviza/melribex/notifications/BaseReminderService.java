/*
 * Schedules and cancels one-shot wake-up alarms that start a service through a PendingIntent keyed
 * by request code. setReminder picks a delay from the reminder type and sets a wall-clock alarm;
 * cancelReminder rebuilds the PendingIntent to cancel it.
 */
package com.dalviza.melribex.notifications;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

public abstract class BaseReminderService extends IntentService {
    private static final long twoHourDelay = TimeUnit.HOURS.toMillis(2);
    private static final long oneDayInterval = TimeUnit.DAYS.toMillis(1);
    public int reminderId;

    public BaseReminderService() {
        super("BaseReminderService");
    }

    public static void setReminder(Context context, Intent intent, int reminderType, int requestCode) {
        String message = "setReminder(" + reminderType + ")";
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and swaps in this intent's extras,
        // so a second call with the same request code replaces the earlier alarm.
        PendingIntent service = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long delay;
        // Type 1 fires after two hours, type 2 two hours short of a day, any other type after a day.
        switch (reminderType) {
            case 1:
                delay = twoHourDelay;
                break;
            case 2:
                // For example 86,400,000 minus 7,200,000 gives 79,200,000 ms, twenty-two hours.
                delay = oneDayInterval - twoHourDelay;
                break;
            default:
                delay = oneDayInterval;
                break;
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, service);
    }

    /**
     * Cancelling works only if the scheduled intent matches new Intent(context, cls) under
     * Intent.filterEquals, with the same request code.
     */
    public static void cancelReminder(Context context, Class<?> cls, int requestCode) {
        cls.getSimpleName();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(context, requestCode, new Intent(context, cls), 0));
    }
}
