/*
 * Stand-in for com.ss.android.ugc.core.event.EventTracker of the vendor app core (no source or
 * artifact here). Nothing is sent anywhere: events are written to the device log.
 */
package com.ss.android.ugc.core.event;

import android.util.Log;

import java.util.Map;

public final class EventTracker {
    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    /** Records a v3 event with its parameters. */
    public static void onEventV3(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
