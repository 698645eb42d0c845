/*
 * Stand-in for com.bytedance.diamond.api.callback.CallbackCenter of the vendor campaign SDK (no
 * source or artifact here). Nothing listens here: posted events are written to the device log.
 */
package com.bytedance.diamond.api.callback;

import android.util.Log;

public final class CallbackCenter {
    private static final String TAG = "CallbackCenter";

    private CallbackCenter() {
    }

    /** Posts an event to the SDK's listeners; here it is logged. */
    public static void postEvent(Object event) {
        Log.d(TAG, "event " + event);
    }
}
