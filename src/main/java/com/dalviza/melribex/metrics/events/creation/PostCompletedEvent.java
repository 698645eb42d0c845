/*
 * Reports a completed post through trackAmplitude and trackAppboy, sending both times a property
 * map built once in the constructor.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class PostCompletedEvent extends AbstractMetricsEvent {
    private final String eventName = "Post Completed";
    private final Map<String, Object> properties;

    public PostCompletedEvent(
    ) {
        properties = new HashMap();

        // The map is private and only filled here, so every send reports false for both flags.
        properties.put("More Share Selected", false);
        properties.put("Saved to Device", false);
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(eventName, properties);
        trackAppboy(eventName, properties);
    }
}
