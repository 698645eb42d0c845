/*
 * Reports "Follow Accepted" with the screen where the response happened and the follower's id,
 * both public fields that stay null unless set.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFollowAcceptedEvent extends AbstractMetricsEvent {

    public String screen;

    public String followerId;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Follow Accepted", "Response Screen", screen, "FollowerID", followerId);
        trackAppboyArgs("Follow Accepted", "Response Screen", screen, "FollowerID", followerId);
    }
}
