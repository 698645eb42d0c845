/*
 * Stand-in for com.ss.android.medialib.common.LogUtil of the vendor media SDK (no source or
 * artifact here): writes to the device log.
 */
package com.ss.android.medialib.common;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
