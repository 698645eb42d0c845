/*
 * Sends "Screen Shown" to Amplitude with whatever entries callers put into the properties map,
 * which starts as an empty HashMap.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class ScreenShownEvent extends AbstractMetricsEvent {

    public Map<String, Object> properties = new HashMap<>();

    @Override
    protected final void sendEvent() {
        trackAmplitude("Screen Shown", properties);
    }
}
