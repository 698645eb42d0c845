package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class SuggestedUsersFollowEvent extends AbstractMetricsEvent {
    @Override
    protected final void send() {
        // Action and label are both the fixed string "Follow"; no user or dimension is attached.
        MetricsClient.trackEvent("SuggestedUsers", "Follow", "Follow", null, new CustomDimension[0]);
    }
}
