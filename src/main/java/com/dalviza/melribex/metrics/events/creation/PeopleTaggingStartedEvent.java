/*
 * Reports the start of people tagging through trackAmplitudeArgs, trackAppboyArgs and
 * trackAnswers, with location as its only property.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class PeopleTaggingStartedEvent extends AbstractMetricsEvent {

    private final String eventName = "People Tagging Started";

    /**
     * Sent as Unknown unless a caller assigns it before sending.
     */
    public String location = "Unknown";

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Location", location);
        trackAppboyArgs(eventName,
                "Location", location);
        trackAnswers(eventName,
                "Location", location);
    }
}
