/*
 * Measures the time from creating this event to sending it and reports that time in seconds
 * through two tracking calls.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class RenderMelribexCompletedEvent extends AbstractMetricsEvent {
    private final String eventName = "Render Melribex Completed";
    private final String renderTimeLabel = "Render Time";

    private final long startTime;

    public RenderMelribexCompletedEvent() {
        // Construction marks the start, so the event has to be created when rendering begins for
        // the time to mean render time.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected final void sendEvent() {
        long renderMillis = (System.currentTimeMillis() - startTime);
        // Milliseconds become fractional seconds. For example, 2500 ms is sent as 2.5.
        double renderTime = ((double) renderMillis) / 1000D;
        trackAmplitudeArgs(eventName,
                renderTimeLabel, renderTime);
        trackAppboyArgs(eventName,
                renderTimeLabel, renderTime);
    }
}
