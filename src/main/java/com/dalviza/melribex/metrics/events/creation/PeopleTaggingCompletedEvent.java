/*
 * Reports the end of people tagging through its three tracking calls, each sending the same four
 * properties: location, total tags, on-network tags and off-network tags.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class PeopleTaggingCompletedEvent extends AbstractMetricsEvent {

    private final String eventName = "People Tagging Completed";

    public String location = "Unknown";

    /**
     * Both counters start at 0, so an event sent without setting them reports 0 for all three
     * counts.
     */
    public int offNetworkTags = 0;

    public int onNetworkTags = 0;

    @Override
    protected final void sendEvent() {
        // The total is the sum taken at send time. For example, 2 off-network and 3 on-network
        // tags send 5.
        trackAmplitudeArgs(eventName,
                "Location", location,
                "Number of Tags", offNetworkTags + onNetworkTags,
                "Number of On-Network Tags", onNetworkTags,
                "Number of Off-Network Tags", offNetworkTags);
        trackAppboyArgs(eventName,
                "Location", location,
                "Number of Tags", offNetworkTags + onNetworkTags,
                "Number of On-Network Tags", onNetworkTags,
                "Number of Off-Network Tags", offNetworkTags);
        trackAnswers(eventName,
                "Location", location,
                "Number of Tags", offNetworkTags + onNetworkTags,
                "Number of On-Network Tags", onNetworkTags,
                "Number of Off-Network Tags", offNetworkTags);
    }
}
