/*
 * Builds and posts local notifications through a mutable NotificationCompat.Builder, wrapped by
 * fluent setters that each return the same helper. Callers chain applyDefaults and the content
 * setters, then call showNotification or showNotificationWithIntent, which build from the
 * accumulated builder state. That state is never reset, so settings carry over to any later
 * notification built from the same helper. showNotification can space displays by throttleSeconds,
 * using a last-show time kept in Prefs. The static sendPushToken registers a push token with the
 * server.
 */
package com.dalviza.melribex.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.request.RequestOptions;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.client.command.RegisterPushTokenCommand;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.user.UserPushRegistrationEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Prefs;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class NotificationsHelper {

    public Context context;

    public NotificationCompat.Builder builder;

    private NotificationManager notificationManager;

    /**
     * Android vibration pattern: wait 0 ms, then vibrate 500 ms. Later values alternate off and on
     * durations, so the long pattern buzzes twice for 250 ms with a 500 ms gap between.
     */
    public static final long[] DEFAULT_VIBRATE_PATTERN = { 0, 500 };
    public static final long[] LONG_VIBRATE_PATTERN = {0, 250, 500, 250};
    /**
     * setLights reads these as color, on milliseconds and off milliseconds, so any array passed
     * there needs at least three elements.
     */
    public static final int[] DEFAULT_LED_PATTERN = {0xFFFFFFFF, 1000, 1000};
    public static final int[] ALT_LED_PATTERN = {0xFFFFFFFF, 1000, 1000};

    /**
     * Minimum spacing in seconds between displays in showNotification. The default is zero, and
     * zero or a negative value turns spacing off.
     */
    long throttleSeconds;

    /**
     * Heads-up and keep-on-top, set on the builder; see DisplayOptions.
     */
    public DisplayOptions displayOptions = new DisplayOptions(this);

    public NotificationsHelper(Context context) {
        this.context = context;
        this.builder = new NotificationCompat.Builder(context);
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void cancelNotification(int id) {
        this.notificationManager.cancel(id);

    }

    /**
     * Wraps uri in an ACTION_VIEW intent and adds melribex when it is present. Example with
     * throttleSeconds 60: a last show stamped 20 s ago gives timeDelta = 60000 - 20000 = 40000 ms,
     * so the notification waits 40 s and a pushLimit event is logged. A stamp from 90 s ago gives
     * -30000, and the notification takes the undelayed path.
     */
    public final void showNotification(int id, Uri uri, Melribex melribex) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (melribex != null) {
            intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_NOTIFICATION, melribex);
        }
        if (throttleSeconds <= 0) {
            LocalNotificationManager.scheduleNotificationAfterSecond(context, id, intent, this.builder.build());
        } else {
            long showTime = Prefs.getBytedancePushLastShowTime();
            long timeDelta = showTime + TimeUnit.SECONDS.toMillis(throttleSeconds) - System.currentTimeMillis();
            if (timeDelta > 0) {
                LocalNotificationManager.scheduleNotificationDelayed(context, timeDelta, id, intent, this.builder.build());
                // log one more push limit event
                TTEventUtils.getInstance().events().pushLimit(uri.toString());
            } else {
                LocalNotificationManager.scheduleNotificationAfterSecond(context, id, intent, this.builder.build());
            }
            // Stamped with the scheduled display time, so the next spacing is measured from
            // the delayed display, not from this call.
            Prefs.setBytedancePushLastShowTime(System.currentTimeMillis() + Math.max(timeDelta, 0));
        }

    }

    public final void showNotificationWithIntent(int id, PendingIntent intent) {
        try {
            // Posts directly through NotificationManager and skips throttling. The content intent
            // stays set on the builder for later builds. A RuntimeException from notify is
            // reported to metrics instead of reaching the caller.
            this.notificationManager.notify(id, this.builder.setContentIntent(intent).build());
        } catch (RuntimeException e) {
            MetricsClient.logException(e);
        }
    }

    public final NotificationsHelper applyDefaults() {
        // The large icon bitmap is decoded from resources on every call, and the sound is the
        // system default notification ringtone.
        this.builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.fg_icon_notification_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.fg_icon_large_notification));
        return this.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(DEFAULT_VIBRATE_PATTERN)
                .setLights(DEFAULT_LED_PATTERN);
    }

    public final NotificationsHelper setWhen(long when) {
        this.builder = this.builder.setWhen(when);
        return this;
    }

    public final NotificationsHelper setSound(Uri soundUri) {
        this.builder = this.builder.setSound(soundUri);
        return this;
    }

    public final NotificationsHelper setVibrate(long[] vibrateSettings) {
        this.builder = this.builder.setVibrate(vibrateSettings);
        return this;
    }

    public final NotificationsHelper setLights(int[] lightsSettings) {
        // Index 0 is the color, index 1 the on time and index 2 the off time in milliseconds; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        this.builder = this.builder.setLights(
                lightsSettings[0],
                lightsSettings[1],
                lightsSettings[2]);
        return this;
    }

    public final NotificationsHelper setTitle(String title) {
        this.builder = this.builder.setContentTitle(title).setTicker(title);
        return this;
    }

    public final NotificationsHelper setTitleRes(@StringRes int titleId) {
        return this.setTitle(this.context.getString(titleId));
    }

    public final NotificationsHelper setText(String text) {
        this.builder = this.builder.setContentText(text);
        return this;
    }

    public final NotificationsHelper setTextRes(@StringRes int textId) {
        return this.setText(this.context.getString(textId));
    }

    public final NotificationsHelper setProgress(int max, int progress) {
        // false keeps the bar determinate, so it shows progress out of max.
        this.builder = this.builder.setProgress(max, progress, false);
        return this;
    }

    public final NotificationsHelper setLargeIconFromUri(Uri iconUri) {
        // Does nothing unless the USE_PUSH_SMALL_PIC experiment is on. Glide's get() blocks until
        // the image loads, which is why this throws when called on the main thread.
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.USE_PUSH_SMALL_PIC)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot call withBitmapUri on the main thread");
            }
            Bitmap bitmap = null;
            try {
                // Center-cropped to 200 by 200 pixels.
                bitmap = GlideApp.with(this.context)
                        .asBitmap()
                        .load(iconUri)
                        .apply(RequestOptions.centerCropTransform())
                        .submit(200,200)
                        .get();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag that the blocked wait cleared, so callers
                    // further up can still see the interrupt.
                    Thread.currentThread().interrupt();
                }
                Log.error("NotificationsHelper", "Failed to load large icon: " + e);
            }
            // A failed load leaves bitmap null, and the current large icon is kept.
            if (bitmap != null) {
                this.builder = this.builder.setLargeIcon(bitmap);
            }
        }
        return this;
    }

    public final NotificationsHelper setBigPictureFromUri(Uri bigUri, String title, String text) {
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.USE_PUSH_BIG_PIC)) {
            // On XIAOMI devices, matched case-insensitively, the helper returns with the style
            // left unchanged.
            if ("XIAOMI".equalsIgnoreCase(Build.BRAND)) return this;

            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot call withBitmapUri on the main thread");
            }
            Bitmap bitmap = null;
            try {
                // Center-cropped to 400 by 200 pixels. Load errors are swallowed without logging,
                // and the notification then has no big picture.
                bitmap = GlideApp.with(this.context)
                        .asBitmap()
                        .load(bigUri)
                        .apply(RequestOptions.centerCropTransform())
                        .submit(400, 200)
                        .get();
            } catch (Exception ignore) {}
            if (bitmap != null) {
                // The title and text given here apply only to the expanded picture view.
                this.builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setBigContentTitle(title)
                        .setSummaryText(text));
            }
        }
        return this;
    }



    /**
     * Registers a push token with the server unless it equals the stored registration id;
     * ignoreRepeat forces a resend. A null or empty token is logged and dropped.
     */
    public static void sendPushToken(String token, boolean ignoreRepeat) {
        if (StringUtils.isEmpty(token)) {
            Log.error("NotificationsHelper", "Push token is NULL. Not sending to server.");
            return;
        }

        if (!token.equals(Prefs.getGcmRegId()) || ignoreRepeat) {
            // report the token to the ByteDance app log
            TTEventUtils.getInstance().events().pushToken(token);

            UserPushRegistrationEvent event = new UserPushRegistrationEvent();
            event.token = token;
            event.send();

            HttpClient client = HttpClient.getInstance();
            AbstractHttpCommand command = new RegisterPushTokenCommand(token);

            // Prefs change only inside this callback, so until it runs the stored id still differs
            // and another call with the same token sends again. The value stored is the newToken
            // passed to the callback, together with the current app version code.
            command.callbacks = new RegisterPushTokenCommand.Callbacks() {
                @Override
                public final void onPushTokenRegistered(String newToken) {
                    Prefs.setGcmAppVersion(Android.getVersionCode());
                    Prefs.setGcmRegId(newToken);
                }
            };

            // Runs asynchronously, so sendPushToken returns before registration finishes.
            client.executeAsync((HttpCommand) command);
        }
    }
}
