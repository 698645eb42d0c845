/*
 * Gathers artist, title, index, category and a featured flag through chainable setters, then sends
 * the same map as "Use Song" to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MusicTrackUsedEvent extends AbstractMetricsEvent {

    /**
     * Starts empty; only keys whose setter was called are sent, and calling a setter again
     * replaces its earlier value.
     */
    private Map<String, Object> properties = new HashMap<>();

    public final MusicTrackUsedEvent setArtist(String artist) {
        this.properties.put("Artist", artist);
        return this;
    }

    public final MusicTrackUsedEvent setTitle(String title) {
        this.properties.put("Title", title);
        return this;
    }

    /**
     * Stored as a boxed Integer.
     */
    public final MusicTrackUsedEvent setIndex(int index) {
        this.properties.put("Index", index);
        return this;
    }

    public final MusicTrackUsedEvent setCategory(String category) {
        this.properties.put("Category", category);
        return this;
    }

    public final MusicTrackUsedEvent setFeatured(boolean featured) {
        this.properties.put("Featured", featured);
        return this;
    }


    @Override
    protected final void sendEvent() {
        trackAmplitude("Use Song", properties);
        trackAppboy("Use Song", properties);
    }

}
