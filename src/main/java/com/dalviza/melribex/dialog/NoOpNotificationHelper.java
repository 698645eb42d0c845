/*
 * Does nothing on either call; NotificationHelper.create returns it for every store other than GP
 * and DEV.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;

public class NoOpNotificationHelper extends NotificationHelper {
    @Override
    public final void checkPlayServices(Activity activity) {
    }

    @Override
    public final void register() {
    }
}
