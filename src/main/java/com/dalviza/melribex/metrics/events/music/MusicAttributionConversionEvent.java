/*
 * Builds a "Music Attribution Conversion" event for Amplitude only and sends whatever the
 * properties map holds; setArtist and setTitle chain, and each writes both a field and a map
 * entry.
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MusicAttributionConversionEvent extends AbstractMetricsEvent {

    public String source;

    public String content;

    public String term;

    public String medium;

    public String campaign;

    private String artist;

    private String title;

    /**
     * Public so callers can add entries directly; each setter call overwrites its own key.
     */
    public Map<String, Object> properties = new HashMap<>();

    public final MusicAttributionConversionEvent setArtist(String artist) {
        this.artist = artist;
        properties.put("Artist", artist);

        return this;
    }

    public final MusicAttributionConversionEvent setTitle(String title) {
        this.title = title;
        properties.put("Title", title);

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Music Attribution Conversion", properties);
    }

}
