/*
 * Sends "Share Completed" to trackAmplitude with the properties map. Callers fill the map before
 * sending; the reference is final but its contents can change.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class MelribexShareCompletedEvent extends AbstractMetricsEvent {
    public enum ShareType {
        LINK,
        FILE
    }

    public final Map<String, Object> properties = new HashMap<>();

    public MelribexShareCompletedEvent() {
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Share Completed", properties);
    }
}
