/*
 * A fixed event with no fields: category "SuggestedUsers", action and label both "Follow", and an
 * empty custom-dimension array.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class SuggestedUsersFollowEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("SuggestedUsers", "Follow", "Follow", null, new CustomDimension[0]);
    }
}
