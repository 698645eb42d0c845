package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MusicAttributionEvent extends AbstractMetricsEvent {

    private Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        // Nothing here fills properties, so the event is tracked with an empty map.
        trackAmplitude("Music Attribution", properties);
    }

}
