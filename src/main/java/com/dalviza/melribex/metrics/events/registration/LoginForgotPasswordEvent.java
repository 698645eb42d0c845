/*
 * Carries no data: sendEvent posts the fixed category "Login" and action "ForgotPassword" through
 * the two-argument Tracking.trackGaEvent overload.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

public class LoginForgotPasswordEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("Login", "ForgotPassword");
    }
}
