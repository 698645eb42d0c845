/*
 * Reports a "Search" event carrying tab under "Search Tab", passing identical arguments to the
 * Amplitude and Appboy helpers.
 */
package com.dalviza.melribex.metrics.events.search;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SearchEvent extends AbstractMetricsEvent {
    public String tab;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Search", "Search Tab", tab);
        trackAppboyArgs("Search", "Search Tab", tab);
    }
}
