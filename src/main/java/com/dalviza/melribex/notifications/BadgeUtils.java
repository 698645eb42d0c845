package com.dalviza.melribex.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;

/**
 * Sets the count shown on the app's launcher icon, through the badge broadcast that launchers
 * supporting icon badges listen for. Launchers without badges ignore it.
 */
public final class BadgeUtils {
    private static final String TAG = "FG/BadgeUtils";

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    static final String EXTRA_BADGE_COUNT = "badge_count";
    static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

    private BadgeUtils() {
    }

    /**
     * A count of 0 or less removes the badge.
     */
    public static void setBadgeCount(int count) {
        final Context context = MelribexApplication.getAppContext();
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        if (launcher == null) {
            Log.w(TAG, "No launcher activity to badge");
            return;
        }
        final Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, Math.max(count, 0));
        intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge() {
        setBadgeCount(0);
    }
}
