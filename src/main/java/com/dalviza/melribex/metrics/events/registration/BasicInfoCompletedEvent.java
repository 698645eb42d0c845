/*
 * Counts how often each method is recorded and sends those counts with the completed method as
 * "Basic Info Completed".
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class BasicInfoCompletedEvent extends AbstractMetricsEvent {

    public String eventName;
    /** The id of the user who registered. */
    public String userId;
    public Map<String, Object> properties = new HashMap<String, Object>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("Basic Info Completed", this.properties);
        trackAppboy("Basic Info Completed", this.properties);
    }

    /**
     * The first call for a name stores 1 and each later call adds one, so two calls with "Email"
     * leave {"Email": 2}; a key already holding a non-Integer, such as "Method Completed", throws
     * ClassCastException.
     */
    public final BasicInfoCompletedEvent recordMethod(String method) {
        Object currentCount = this.properties.get(method);
        if (currentCount == null) {
            this.properties.put(method, 1);
        } else {
            int newCount = Integer.class.cast(currentCount).intValue() + 1;
            this.properties.put(method, newCount);
        }
        return this;
    }

    public final BasicInfoCompletedEvent setMethodCompleted(String completed) {
        this.properties.put("Method Completed", completed);
        return this;
    }
}
