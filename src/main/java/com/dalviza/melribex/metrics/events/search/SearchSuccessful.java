/*
 * Reports "Search Successful" with tab and searchTerm as two key/value pairs; callers set both
 * public fields before sending, otherwise the values stay null.
 */
package com.dalviza.melribex.metrics.events.search;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class SearchSuccessful extends AbstractMetricsEvent {
    public String tab;

    public String searchTerm;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Search Successful", "Search Tab", tab, "Search Term", searchTerm);
        trackAppboyArgs("Search Successful", "Search Tab", tab, "Search Term", searchTerm);
    }
}
