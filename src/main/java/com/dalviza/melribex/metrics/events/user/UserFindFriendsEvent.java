package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

public class UserFindFriendsEvent extends AbstractMetricsEvent {
    public String findSource;

    @Override
    protected final void send() {
        // findSource becomes the action name and is passed unchanged, null included.
        MetricsClient.trackAction("FindFriends", this.findSource);
    }
}
