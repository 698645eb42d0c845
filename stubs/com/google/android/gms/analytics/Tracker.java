/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Play Services),
 * which is not served here. It sends nothing: each hit is written to the device log with the
 * screen name set on the tracker.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // No advertising id is read here.
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d("GoogleAnalytics", trackingId + " " + hit);
    }
}
