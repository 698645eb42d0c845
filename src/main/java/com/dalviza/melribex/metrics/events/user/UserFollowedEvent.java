/*
 * Reports a follow under the event name "Follow", passing the target user id and privacy state to
 * trackAll as alternating names and values.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFollowedEvent extends AbstractMetricsEvent {
    public String targetUserId;
    public String privacyState;

    public static UserFollowedEvent create() {
        return new UserFollowedEvent();
    }

    @Override
    public final void sendEvent() {
        trackAll(
                "Follow",
                "TargetUserId", targetUserId,
                "Privacy State", privacyState
        );
    }
}
