/*
 * Sends "Username Completed" to Amplitude and Appboy with a string label chosen by the
 * prepopulated flag.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class UsernameCompletedEvent extends AbstractMetricsEvent {

    /**
     * Created on the first setter call; if no setter is called, sendEvent passes null.
     */
    private Map<String, Object> properties;

    /**
     * Repeat calls overwrite the single "Username Prepopulated" key.
     */
    public final UsernameCompletedEvent setUsernamePrepopulated(boolean prepopulated) {
        if (properties == null) {
            properties = new HashMap<>();
        }

        if (prepopulated) {
            this.properties.put("Username Prepopulated", "Custom");
        } else {
            this.properties.put("Username Prepopulated", "Prepopulated");
        }

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Username Completed", this.properties);
        trackAppboy("Username Completed", this.properties);
    }
}
