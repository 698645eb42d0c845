/*
 * Sends a "Song" event to Amplitude and Appboy carrying only what callers put into the public
 * properties map.
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MusicTrackSelectedEvent extends AbstractMetricsEvent {


    public Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("Song", properties);
        trackAppboy("Song", properties);
    }
}
