/*
 * Sends a login-start event with the selected method to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class LoginStartedEvent extends AbstractMetricsEvent {

    /**
     * Source-only marker annotations with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface LoginStartMethodField {

    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface LoginStartEventField {

    }

    public String eventName;
    private Map<String, Object> properties = new HashMap();

    @Override
    protected final void sendEvent() {
        trackAmplitude(this.eventName, this.properties);
        trackAppboy(this.eventName, this.properties);
    }

    public final LoginStartedEvent setMethodSelected(String method) {
        // Overwrites any name assigned earlier, so a custom eventName only takes effect if it is
        // set after this call.
        this.eventName = "Login Started";

        this.properties.put("Method Selected", method);

        return this;
    }
}
