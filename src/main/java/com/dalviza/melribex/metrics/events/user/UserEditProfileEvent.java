package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class UserEditProfileEvent extends AbstractMetricsEvent {

    @Override
    protected final void send() {
        // Reports a save with fixed strings only, carrying nothing about what changed.
        MetricsClient.trackEvent("EditProfile", "EditProfile", "Save", null, new CustomDimension[0]);
    }
}
