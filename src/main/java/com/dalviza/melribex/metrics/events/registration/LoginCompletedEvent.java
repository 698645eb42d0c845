/*
 * Sends "Login Completed" to Amplitude and Appboy with the completed method in a map created on
 * first use.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class LoginCompletedEvent extends AbstractMetricsEvent {

    /**
     * Source-only marker annotations with no members; they are not retained past the source.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface LoginCompletedEventField {

    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface LoginCompletedMethodField{

    }

    public String eventName;
    /** The id of the user who logged in. */
    public String userId;
    /**
     * Stays null until setMethodCompleted runs, and sendEvent passes it on as is.
     */
    private Map<String, Object> properties;

    @Override
    protected final void sendEvent() {
        trackAmplitude("Login Completed", properties);
        trackAppboy("Login Completed", properties);
    }

    public final LoginCompletedEvent setMethodCompleted(String methodCompleted) {
        if (properties == null) {
            properties = new HashMap<>();
        }

        this.properties.put("Method Completed", methodCompleted);

        return this;
    }
}
