/*
 * Exposes local notification scheduling and cancellation to React Native JavaScript through one
 * native module, created by the package for each React context. scheduleNotification turns the
 * bridge arguments into a NotificationData and hands it to LocalNotificationManager, using the
 * application instance as context. cancelNotification passes only the id, so the id given at
 * scheduling time is what later cancels that notification.
 */
package com.dalviza.melribex.reactnative.notifications;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.notification.NotificationData;
import com.dalviza.melribex.notifications.LocalNotificationManager;
import com.dalviza.melribex.reactnative.AbstractReactModule;
import com.dalviza.melribex.reactnative.AbstractSingleModuleReactPackage;
import com.dalviza.melribex.util.Prefs;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public class ReactNotificationsPackage extends AbstractSingleModuleReactPackage {
    @Override
    protected NativeModule createNativeModule(ReactApplicationContext reactContext) {
        return new ReactNotificationsModule(reactContext);
    }

    public static class ReactNotificationsModule extends AbstractReactModule {

        public ReactNotificationsModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            // JavaScript looks the module up by this exact string, so renaming it breaks every
            // caller on that side.
            return "ReactNotificationsModule";
        }

        @ReactMethod
        public void registerForPushNotifications() {
        }

        @ReactMethod
        public void scheduleNotification(@NonNull Double whenMillis, @NonNull Integer id, @NonNull String title, @NonNull String text, @NonNull String iconUrl, @NonNull String deeplinkUrl) {
            // When the fast-notification pref is on, the requested time is ignored: a call made at
            // 1000000 ms schedules for 1005000 ms, whatever whenMillis held.
            if(Prefs.isFastLocalNotificationsEnabled()) {
                // fire the notification a few seconds from now instead of at the requested time
                whenMillis = Double.valueOf(System.currentTimeMillis() + 5000L);
            }
            NotificationData notification = new NotificationData();
            notification.setId(id);
            // JavaScript numbers arrive as Double, so the value is truncated to whole epoch
            // milliseconds here.
            notification.setWhen(whenMillis.longValue());
            notification.setTitle(title);
            notification.setText(text);
            notification.setDeeplinkUri(Uri.parse(deeplinkUrl));
            notification.setIconUri(Uri.parse(iconUrl));
            // The icon URL also serves as the big picture, so both show the same image.
            notification.setBigPictureUri(Uri.parse(iconUrl));
            LocalNotificationManager.scheduleNotification(MelribexApplication.getInstance(), notification);
        }

        @ReactMethod
        public void cancelNotification(@NonNull Integer id) {
            // Cancels by the same id that was given to scheduleNotification.
            LocalNotificationManager.cancelNotification(MelribexApplication.getInstance(), id);
        }
    }
}
