/*
 * Handles broadcasts whose actions are built from the app's package name. An opened-notification
 * intent goes to the Appboy utilities, which route the user, and the notification badge is
 * refreshed after any action.
 */
package com.dalviza.melribex.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appboy.push.AppboyNotificationUtils;
import com.dalviza.melribex.notifications.NotificationBadgeManager;

public class AppboyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Building both expected actions from getPackageName ties them to this app; a null action
        // equals neither of them and falls to the final branch.
        String packageName = context.getPackageName();
        String pushReceivedAction = packageName + ".intent.APPBOY_PUSH_RECEIVED";
        String notificationOpenedAction = packageName + ".intent.APPBOY_NOTIFICATION_OPENED";
        String action = intent.getAction();

        if (pushReceivedAction.equals(action)) {
            if (AppboyNotificationUtils.isUninstallTrackingPush(intent.getExtras())) {
            }
        } else if (notificationOpenedAction.equals(action)) {
            AppboyNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent);
        } else {
            String.format("Ignoring intent with unsupported action %s", action);
        }

        // Runs after every branch, so received pushes, opened notifications and unrecognised
        // actions all refresh the badge.
        NotificationBadgeManager.getInstance().refreshBadge();
    }
}
