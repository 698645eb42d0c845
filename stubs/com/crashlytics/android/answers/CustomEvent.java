/*
 * Stand-in for Answers' CustomEvent (com.crashlytics.sdk.android:answers), an analytics event.
 * Answers is not served here; the event only holds its name and attributes.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventName;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{" + eventName + ", " + attributes + "}";
    }
}
