/*
 * Posts a "FindFriends" event whose action is the caller-set findSource, through the two-argument
 * Tracking.trackGaEvent overload.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

public class UserFindFriendsEvent extends AbstractMetricsEvent {
    public String findSource;

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("FindFriends", this.findSource);
    }
}
