/*
 * Builds registration-flow events in two ways. Instances gather named properties through chained
 * with... calls and pass them to trackAmplitude, under the name given at construction, when
 * sendEvent runs. The two static methods send a GA hit at once, with the sign-in method and the
 * fixed "logged_in" value as custom dimensions. Each with... call returns the same instance, and
 * calling one twice overwrites the earlier value for that key.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Tracking;

import java.util.HashMap;
import java.util.Map;

public class RegistrationFlowEvent extends AbstractMetricsEvent {
    private String eventName;
    public Map<String, Object> properties;

    /**
     * The map starts empty, so an event with no with... calls is sent with its name alone.
     */
    public RegistrationFlowEvent(String eventName) {
        this.eventName = eventName;
        properties = new HashMap<>();
    }

    public final RegistrationFlowEvent withMethodSelected(String method) {
        properties.put("Method Selected", method);
        return this;
    }

    public final RegistrationFlowEvent withProfilePhotoSource(String profilePhotoSource) {
        properties.put("Profile Photo Source", profilePhotoSource);
        return this;
    }

    public final RegistrationFlowEvent withUsernamePrepopulated(String username) {
        properties.put("Username Prepopulated", username);
        return this;
    }

    /**
     * Differs from trackLoginSuccess only in category and action; both put method at index 5 and
     * "logged_in" at index 6.
     */
    public static void trackRegistrationSuccess(String method) {
        Tracking.trackGaEvent("Registration", "RegistrationSuccess",
                CustomDimension.builder()
                        .put(Integer.valueOf(5), method)
                        .put(Integer.valueOf(6), "logged_in")
                        .build());
    }

    public static void trackLoginSuccess(String method) {
        Tracking.trackGaEvent("Login", "LoginSuccess",
                CustomDimension.builder()
                        .put(Integer.valueOf(5), method)
                        .put(Integer.valueOf(6), "logged_in")
                        .build());
    }


    @Override
    protected final void sendEvent() {
        // The map itself is passed, so every property added before this call goes out with the
        // event.
        trackAmplitude(eventName, properties);
    }
}
