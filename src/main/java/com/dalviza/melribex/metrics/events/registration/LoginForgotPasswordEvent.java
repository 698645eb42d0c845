package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

public class LoginForgotPasswordEvent extends AbstractMetricsEvent {

    @Override
    protected final void send() {
        // Sent as a bare action, with no label, value or dimensions.
        MetricsClient.trackAction("Login", "ForgotPassword");
    }
}
