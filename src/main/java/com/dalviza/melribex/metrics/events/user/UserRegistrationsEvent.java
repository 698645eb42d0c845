package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.navigation.BranchIO;

/**
 * Only Branch receives this event; Amplitude and Appboy are not called.
 */
public class UserRegistrationsEvent extends AbstractMetricsEvent {
    @Override
    public final void sendEvent() {
        BranchIO.trackEvent("Registration");
    }
}
