/*
 * Reports an "Unintentional Logout" with the caller-set location under "Location"; the event name
 * comes from a constant field shared by both tracking calls.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class NotLoggedInEvent extends AbstractMetricsEvent {
    public String location;

    private final String eventName = "Unintentional Logout";

    public NotLoggedInEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName, "Location", location);
        trackAppboyArgs(eventName, "Location", location);
    }
}
