/*
 * Clears the app's working directories when an AlarmManager alarm delivers a broadcast to this
 * receiver. scheduleAlarm sets a one-shot wake-up alarm half an hour of elapsed real time ahead,
 * and cancelAlarm removes it. Both use the same lazily built PendingIntent aimed at this receiver,
 * so a cancel matches the alarm that was scheduled.
 */
package com.dalviza.melribex.cache;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.Storage;

public class CacheRemover extends WakefulBroadcastReceiver {

    /**
     * Built once from the application context and reused for both scheduling and cancelling.
     */
    private static PendingIntent pendingIntent;

    public static void cancelAlarm(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent());
    }

    public static void scheduleAlarm(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An alarm with an equal PendingIntent replaces the earlier one, so repeated scheduling
        // moves the single alarm forward instead of adding more.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, getPendingIntent());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Storage.clearWorkingDir();

        Storage.clearCameraWorkingDir();
    }

    private static PendingIntent getPendingIntent() {
        // The application context keeps the intent independent of whichever activity first
        // schedules or cancels.
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(MelribexApplication.getAppContext(),
                    0, new Intent(MelribexApplication.getAppContext(), CacheRemover.class), 0);
        }
        return pendingIntent;
    }
}
