/*
 * Reports that video processing finished, sending only the event name through the base class's
 * track call.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ProcessingVideoComplete extends AbstractMetricsEvent {
    private final String eventName = "Processing Video Complete";

    public ProcessingVideoComplete() {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
