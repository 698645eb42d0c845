package com.dalviza.melribex.metrics.events.debug;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Crashlytics 56361 Metrics event.<br>
 * Records a non-fatal exception tagged with the Crashlytics 56361 custom key.<br>
 */
public class Crashlytics56361Event {
    public static Map<String, String> customKeys;
    static {
        customKeys = new HashMap<>();
        customKeys.put("Crashlytics", "56361");
    }
    /**
     * Sets each custom key and logs the exception right after it, so each report carries the key;
     * the single entry gives one report per call.
     */
    public static void recordException(Throwable t) {
        for (String key: customKeys.keySet()) {
            Crashlytics.setString(key, customKeys.get(key));
            Crashlytics.logException(t);
        }
    }
}
