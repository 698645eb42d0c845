/*
 * Records login success and any error message through chainable setters and sends them to
 * Amplitude and Appboy under a caller-set name.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginFinishedEvent extends AbstractMetricsEvent {

    /**
     * Must be assigned before sending; it has no default.
     */
    public String eventName;
    private Map<String, Object> properties = new HashMap<>();

    public final LoginFinishedEvent setLoginSuccess(Boolean loginSuccess) {
        this.properties.put("Login Success", loginSuccess);

        return this;
    }

    /**
     * A null message is stored as a null value.
     */
    public final LoginFinishedEvent setLoginErrorMessage(String loginErrorMessage) {
        this.properties.put("Login Error Message", loginErrorMessage);

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(this.eventName, this.properties);
        trackAppboy(this.eventName, this.properties);
    }
}
