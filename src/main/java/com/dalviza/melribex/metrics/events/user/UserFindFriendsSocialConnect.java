/*
 * Reports "Find Friends Social Connect" with the network string set by the caller, stored under
 * the key "New Social Network Connected".
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFindFriendsSocialConnect extends AbstractMetricsEvent {
    public String network;

    @Override
    public final void sendEvent() {
        trackAmplitudeArgs("Find Friends Social Connect", "New Social Network Connected", network);
        trackAppboyArgs("Find Friends Social Connect", "New Social Network Connected", network);
    }
}
