/*
 * Shows local notifications at a set time through AlarmManager. scheduleNotificationAt packs an
 * id, title, text, time, call-to-action label, an optional icon Uri and a link into a broadcast
 * intent aimed at this receiver, and onReceive turns that broadcast into a notification. When
 * notifications are turned off in Prefs, the broadcast is dropped. With an icon Uri, an
 * IconLoadTask is handed the intent; otherwise showNotification runs at once with the launcher
 * icon as the large icon.
 */
package com.dalviza.melribex.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Logger;
import com.dalviza.melribex.R;
import com.dalviza.melribex.upload.UploadMedia;
import com.dalviza.melribex.util.BitmapUtils;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.UriUtil;

public class LocalNotificationManager extends BroadcastReceiver {

    public static final String EXTRA_ID = IntentKeys.extra("ID");
    public static final String EXTRA_TITLE = IntentKeys.extra("TITLE");
    public static final String EXTRA_TEXT = IntentKeys.extra("TEXT");
    public static final String EXTRA_WHEN = IntentKeys.extra("WHEN");
    public static final String EXTRA_CTA = IntentKeys.extra("CTA");
    public static final String EXTRA_ICON_URL = IntentKeys.extra("EXTRA_ICON_URL");

    public static void scheduleNotification(int id, String title, String text, String cta, Uri link, Uri icon) {
        // The notification is due one second from now.
        scheduleNotificationAt(id, title, text, System.currentTimeMillis() + 1000, cta, link, icon);
    }

    public static void scheduleNotificationAt(int id, String title, String text, long when, String cta, Uri link, Uri icon) {
        Context context = MelribexApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The receiver reads these extras back under the same keys in onReceive and
        // buildNotification.
        Intent msgIntent = new Intent(context, LocalNotificationManager.class);
        msgIntent.putExtra(EXTRA_ID, id);
        msgIntent.putExtra(EXTRA_TITLE, title);
        msgIntent.putExtra(EXTRA_TEXT, text);
        msgIntent.putExtra(EXTRA_WHEN, when);
        msgIntent.putExtra(EXTRA_CTA, cta);
        msgIntent.putExtra(EXTRA_ICON_URL, icon);
        // The link travels as the intent's data, and showNotification opens it with ACTION_VIEW
        // when the notification is tapped.
        msgIntent.setData(link);
        // The id is the request code and FLAG_UPDATE_CURRENT is set, so a second call with the
        // same id and link reuses the PendingIntent with the new extras, and the new alarm
        // replaces the earlier one. RTC_WAKEUP wakes the device at the given wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, PendingIntent.getBroadcast(context, id, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // This assumes the intent carries extras, as the intents built in scheduleNotificationAt
        // do.
        Logger.log(4, "Fg/LocalNotificationManager", "Received notification: " + bundle.getString(LocalNotificationManager.EXTRA_TEXT));

        final boolean showNotifications = Prefs.areNotificationsEnabled();
        if (!showNotifications) {
            Logger.log(4, "Fg/LocalNotificationManager", "Notifications are disabled; not showing");
            return;
        }

        Uri iconUri = bundle.getParcelable(LocalNotificationManager.EXTRA_ICON_URL);

        // The icon Uri is wrapped as a single UploadMedia whose key comes from UriUtil.getKey, and
        // the original intent is passed along with it to the task.
        if (iconUri != null) {
            IconLoadTask loadTask = new IconLoadTask(this, context, context, intent);
            UploadMedia[] media = new UploadMedia[1];
            UploadMedia iconMedia = new UploadMedia();
            iconMedia.url = iconUri.toString();
            iconMedia.key = UriUtil.getKey(iconUri);
            media[0] = iconMedia;
            loadTask.execute(media);
        } else {
            showNotification(context, intent, null);
        }
    }

    /**
     * Posts the notification under the id stored in EXTRA_ID. A tap fires a view intent for the
     * link that was scheduled.
     */
    static void showNotification(Context context, Intent intent, Bitmap largeIcon)  {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notification = null;

        Bundle bundle = intent.getExtras();

        final Intent viewIntent = new Intent(Intent.ACTION_VIEW).setData(intent.getData());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        boolean defaultIcon = false;
        // With no icon supplied, it falls back to the launcher icon; if decoding fails, the error
        // is logged and the notification is still posted without a large icon.
        if (largeIcon == null) {
            try {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fg_ic_launcher);
            } catch(Throwable e) {
                Logger.error("Fg/LocalNotificationManager", "Error loading default icon", e);
                largeIcon = null;
            }
            defaultIcon = true;
        }
        try {
            notification = buildNotification(bundle, context, contentIntent);

            if (largeIcon != null) {
                notification.setLargeIcon(largeIcon);
            }

            // Reusing an id replaces a notification that is still showing.
            notificationManager.notify(bundle.getInt(EXTRA_ID), notification.build());

        } finally {
            // only the icon decoded here is recycled; a caller's bitmap is left alone
            if (defaultIcon && largeIcon != null) {
                // Recycling happens in finally, so the decoded default bitmap is freed even if
                // building or posting throws.
                BitmapUtils.recycle(largeIcon);
            }
        }
    }

    /**
     * The text serves as the ticker, the collapsed text and the expanded big text. Lights are ARGB
     * -1, which is all bits set, shown 1000 ms on and 1000 ms off; vibration starts after 0 ms and
     * lasts 1000 ms; and a tap dismisses the notification.
     */
    public static NotificationCompat.Builder buildNotification(Bundle bundle, Context context, PendingIntent contentIntent) {
        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.fg_icon_notification_logo)
                .setLights(-1, 1000, 1000)
                .setAutoCancel(true)
                .setSound(defaultRingtone)
                .setTicker(bundle.getString(EXTRA_TEXT))
                .setVibrate(new long[]{0, 1000})
                .setWhen(bundle.getLong(EXTRA_WHEN))
                .setContentTitle(bundle.getString(EXTRA_TITLE))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bundle.getString(EXTRA_TEXT)))
                .setContentText(bundle.getString(EXTRA_TEXT))
                .setContentIntent(contentIntent);
    }
}
