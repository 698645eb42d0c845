/*
 * Sends "Featured" to Amplitude with the post id. The id is set only through the chainable setter,
 * which returns this event.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FeaturedTappedEvent extends AbstractMetricsEvent {
    private String melribexId;

    /**
     * Returns this event so a call to set the id and a call to send can be chained.
     */
    public final FeaturedTappedEvent setMelribexId(String melribexId) {
        this.melribexId = melribexId;
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Featured",
                "Melribex ID", melribexId);
    }
}
