/*
 * Reports that video processing started, sending only the event name through the base class's
 * track call.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ProcessingVideoStarted extends AbstractMetricsEvent {
    private final String eventName = "Processing Video Started";

    public ProcessingVideoStarted() {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
