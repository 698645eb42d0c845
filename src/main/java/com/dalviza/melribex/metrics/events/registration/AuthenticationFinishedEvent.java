/*
 * Records authentication outcome flags in a map through chainable setters and sends it to
 * Amplitude and Appboy under a caller-supplied name.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationFinishedEvent extends AbstractMetricsEvent {

    /**
     * Must be assigned before sending; both trackers receive it exactly as given.
     */
    public String eventName;
    public Map<String, Object> properties = new HashMap<>();

    /**
     * Takes a Boolean, so null can be stored as a value.
     */
    public final AuthenticationFinishedEvent setAuthenticateSuccess(Boolean authenticateSuccess) {
        this.properties.put("Authenticate Success", authenticateSuccess);
        return this;
    }
    public final AuthenticationFinishedEvent setHasAccessToken(Boolean hasAccessToken) {
        this.properties.put("Has Access Token", hasAccessToken);
        return this;
    }
    public final AuthenticationFinishedEvent setAuthenticateEmailReturned(Boolean authenticateEmailReturned) {
        this.properties.put("Authenticate Email Returned", authenticateEmailReturned);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(this.eventName, this.properties);
        trackAppboy(this.eventName, this.properties);
    }
}
