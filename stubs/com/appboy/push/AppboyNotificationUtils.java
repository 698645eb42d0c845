/*
 * Stand-in for com.appboy.push.AppboyNotificationUtils (Appboy/Braze SDK), which is not served
 * here. It reads the Appboy markers in a push's extras and opens what a tapped notification
 * points at; no push can arrive from Appboy itself, as nothing is registered with it.
 */
package com.appboy.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppboyNotificationUtils {
    /** Extra that marks a push sent by Appboy. */
    public static final String APPBOY_PUSH_KEY = "_ab";
    /** Extra that marks a silent push used only to detect uninstalls. */
    public static final String UNINSTALL_TRACKING_KEY = "appboy_uninstall_tracking";
    /** Extra holding the deep link of a notification. */
    public static final String URI_KEY = "uri";

    public static boolean isAppboyPushMessage(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras != null && "true".equals(extras.getString(APPBOY_PUSH_KEY));
    }

    public static boolean isUninstallTrackingPush(Bundle extras) {
        return extras != null && extras.containsKey(UNINSTALL_TRACKING_KEY);
    }

    /** Opens the notification's deep link, or else the app's launcher activity. */
    public static void routeUserWithNotificationOpenedIntent(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String uri = extras == null ? null : extras.getString(URI_KEY);
        Intent target;
        if (uri != null && !uri.trim().isEmpty()) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
        } else {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (target != null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                target.putExtras(extras);
            }
            context.startActivity(target);
        }
    }
}
