/*
 * Stand-in for com.ss.android.common.applog.AppLog of the vendor analytics SDK (no source or
 * artifact here). Nothing is sent anywhere: events are written to the device log.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";

    /**
     * Records an event: its category, tag and label, two numeric values and extra parameters.
     */
    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra) {
        Log.i(TAG, category + "/" + tag + (label != null ? "/" + label : "") + " " + value + " " + extValue
                + (extra != null ? " " + extra : ""));
    }

    /**
     * The url with the device parameters every request of the SDK carries added to its query.
     */
    public static String addCommonParams(String url, boolean isApi) {
        if (url == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("device_platform", "android");
        builder.appendQueryParameter("os_api", String.valueOf(Build.VERSION.SDK_INT));
        builder.appendQueryParameter("os_version", String.valueOf(Build.VERSION.RELEASE));
        builder.appendQueryParameter("device_brand", String.valueOf(Build.BRAND));
        return builder.build().toString();
    }

    public static int checkHttpRequestException(Throwable e, String[] remoteIp) {
        return NetUtil.checkHttpRequestException(e, remoteIp);
    }

    /**
     * The device id the AppLog server assigns on registration. No device registers with a server
     * here, so there is none: null.
     */
    public static String getServerDeviceId() {
        return null;
    }

    /**
     * Copies the ids the server assigned ("device_id", "install_id", ...) into the map. None are
     * assigned here, so the map is left as it is.
     */
    public static void getSSIDs(java.util.Map<String, String> ssids) {
    }

    public static void onActivityCreate(Context context) {
        Log.d(TAG, "onActivityCreate " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
