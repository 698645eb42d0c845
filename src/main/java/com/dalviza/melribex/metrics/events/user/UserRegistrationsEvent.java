package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.navigation.BranchIO;

/**
 * Only Branch receives this event; Amplitude and Appboy are not called.
 */
public class UserRegistrationsEvent extends AbstractMetricsEvent {
    /**
     * The new user's id; when set, Branch is told the identity before the event.
     */
    public String userId;

    @Override
    public final void sendEvent() {
        BranchIO.setIdentity(userId);
        BranchIO.trackEvent("Registration");
    }
}
