/*
 * Stand-in for com.bytedance.common.utility.Logger of the vendor utility library (no source or
 * artifact here): writes to the device log.
 */
package com.bytedance.common.utility;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
