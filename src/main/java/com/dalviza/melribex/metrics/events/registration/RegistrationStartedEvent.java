/*
 * Sends a registration-start event with the selected method to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegistrationStartedEvent extends AbstractMetricsEvent {

    /**
     * Public default that callers may replace before sending; both trackers get the same name.
     */
    public String eventName = "Registration Started";

    private Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude(eventName, properties);
        trackAppboy(eventName, properties);
    }

    public final RegistrationStartedEvent setMethodSelected(String methodSelected) {
        this.properties.put("Method Selected", methodSelected);

        return this;
    }
}
