/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-reporting service
 * that is not served here. It sends nothing: each call is written to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
