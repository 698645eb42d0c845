/*
 * Reports a failed signup under category "Registration" with label "Fail", carrying the caller-set
 * errorMessage along.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class RegistrationFailedEvent extends AbstractMetricsEvent {
    public String errorMessage;

    @Override
    protected final void sendEvent() {
        // errorMessage is the only custom dimension, in slot 1.
        Tracking.trackGaEvent("Registration", "FacebookSignup", "Fail", null, new CustomDimension[] { CustomDimension.create(1, this.errorMessage) });
    }
}
