package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.api.music.MusicLink;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicAttributionEvent extends AbstractMetricsEvent {

    /**
     * Filled by the setters below, or directly by callers, before the event is sent.
     */
    public final Map<String, Object> properties = new HashMap<>();

    public final MusicAttributionEvent setArtistAndTrack(String artistName, String trackTitle) {
        properties.put("Artist", artistName);
        properties.put("Title", trackTitle);
        return this;
    }

    /**
     * One flag per known store, true when a buy link for it is given; store names match without
     * regard to case.
     */
    public final MusicAttributionEvent setBuyLinks(List<MusicLink> buyLinks) {
        properties.put("Spotify", false);
        properties.put("Itunes", false);
        properties.put("AppleMusic", false);
        if (buyLinks != null) {
            for (MusicLink link : buyLinks) {
                if ("Spotify".equalsIgnoreCase(link.getStoreName())) {
                    properties.put("Spotify", true);
                } else if ("Itunes".equalsIgnoreCase(link.getStoreName())) {
                    properties.put("Itunes", true);
                } else if ("Apple Music".equalsIgnoreCase(link.getStoreName())) {
                    properties.put("AppleMusic", true);
                }
            }
        }
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Music Attribution", properties);
    }

}
