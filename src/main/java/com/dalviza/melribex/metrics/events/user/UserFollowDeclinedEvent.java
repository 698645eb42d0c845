/*
 * Reports "Follow Declined" as the accepted case does: screen goes under "Response Screen" and
 * followerId under "FollowerID" in both tracking calls.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFollowDeclinedEvent extends AbstractMetricsEvent {

    public String screen;

    public String followerId;

    @Override
    public final void sendEvent() {
        trackAmplitudeArgs("Follow Declined", "Response Screen", screen, "FollowerID", followerId);
        trackAppboyArgs("Follow Declined", "Response Screen", screen, "FollowerID", followerId);
    }
}
