/*
 * Records registration success and any error message through chainable setters, then sends them to
 * Amplitude and Appboy under a caller-set name.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegistrationFinishedEvent extends AbstractMetricsEvent {

    /**
     * Must be assigned before sending; no default is given.
     */
    public String eventName;
    private Map<String, Object> properties = new HashMap<>();

    /**
     * Takes a Boolean, so null can be stored.
     */
    public final RegistrationFinishedEvent setRegistrationSuccess(Boolean registrationSuccess) {
        this.properties.put("Registration Success", registrationSuccess);

        return this;
    }

    public final RegistrationFinishedEvent setRegistrationErrorMessage(String registrationErrorMessage) {
        this.properties.put("Registration Error Message", registrationErrorMessage);

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(this.eventName, this.properties);
        trackAppboy(this.eventName, this.properties);
    }
}
