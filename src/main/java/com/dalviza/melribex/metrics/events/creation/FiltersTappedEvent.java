/*
 * Reports a tap on filters, with whether music is present, by sending the same Has Music pair to
 * the three tracking methods.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FiltersTappedEvent extends AbstractMetricsEvent {

    private final String category = "Filters Tapped";

    /**
     * Defaults to false, so an event sent without setting it reports no music.
     */
    public boolean hasMusic = false;

    public FiltersTappedEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(category, "Has Music", hasMusic);
        trackAppboyArgs(category, "Has Music", hasMusic);
        trackAnswers(category, "Has Music", hasMusic);
    }
}
