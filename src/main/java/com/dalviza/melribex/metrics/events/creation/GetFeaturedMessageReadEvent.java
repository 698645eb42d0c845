package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

/**
 * location and optIn are public and are read only when the event is sent.
 */
public class GetFeaturedMessageReadEvent extends AbstractMetricsEvent {
    public String location;
    public String optIn;

    @Override
    protected final void sendEvent() {
        trackAll("Get Featured Message Read",
                "Location", location,
                "Opt In", optIn);
    }
}
