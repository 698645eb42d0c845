/*
 * Collects a search term, result index and recommended flag through chainable setters into one
 * map, then sends that map as "Search" to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MusicSearchedEvent extends AbstractMetricsEvent {

    private Map<String, Object> properties = new HashMap<>();

    public final MusicSearchedEvent setSearchTerm(String searchTerm) {
        properties.put("Search Term", searchTerm);
        return this;
    }

    /**
     * The int is boxed to Integer in the map; a key whose setter was never called is simply
     * absent.
     */
    public final MusicSearchedEvent setIndex(int index) {
        this.properties.put("Index", index);
        return this;
    }

    public final MusicSearchedEvent setRecommended(boolean recommended) {
        this.properties.put("Recommended", recommended);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Search", properties);
        trackAppboy("Search", properties);
    }
}
