/*
 * Declares push registration and the Play services check; create picks GcmHelper for the GP and
 * DEV stores and NoOpNotificationHelper for any other store.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;

import com.dalviza.melribex.Config;

public abstract class NotificationHelper {
    public static NotificationHelper create() {
        return !Config.currentStore.equals(Config.AppStore.GP) && !Config.currentStore.equals(Config.AppStore.DEV)?new NoOpNotificationHelper():new GcmHelper();
    }

    public abstract void register();

    public abstract void checkPlayServices(Activity activity);
}
