/*
 * Sends "Registration Prompt Seen" to Amplitude and Appboy with the prompt set through a chainable
 * setter.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegistrationPromptSeenEvent extends AbstractMetricsEvent {

    /**
     * Empty unless setRegistrationPrompt was called; a repeat call replaces the value.
     */
    private Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("Registration Prompt Seen", properties);
        trackAppboy("Registration Prompt Seen", properties);
    }

    public final RegistrationPromptSeenEvent setRegistrationPrompt(String registrationPrompt) {
        this.properties.put("Registration Prompt", registrationPrompt);

        return this;
    }
}
