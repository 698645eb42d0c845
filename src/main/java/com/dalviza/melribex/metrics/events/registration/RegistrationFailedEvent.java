package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class RegistrationFailedEvent extends AbstractMetricsEvent {
    public String errorMessage;

    @Override
    protected final void send() {
        // Every failure reports action "FacebookSignup" with label "Fail"; the error message goes
        // only in dimension 1.
        MetricsClient.trackEvent("Registration", "FacebookSignup", "Fail", null, new CustomDimension[] { new CustomDimension(1, this.errorMessage) });
    }
}
