/*
 * Sends "Google Registration Failed" to Amplitude and Appboy with the reason under the lowercase
 * key "reason".
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class GoogleRegistrationFailedEvent extends AbstractMetricsEvent {

    private String reason;

    /**
     * Returns this so calls can be chained; a reason that is never set is sent as null.
     */
    public final GoogleRegistrationFailedEvent setReason(String reason) {
        this.reason = reason;
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Google Registration Failed", "reason", reason);
        trackAppboyArgs("Google Registration Failed", "reason", reason);
    }

}
