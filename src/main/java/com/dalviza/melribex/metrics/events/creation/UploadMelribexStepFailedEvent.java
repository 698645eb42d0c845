/*
 * Reports a failed upload step by passing the fixed name "Upload Melribex Step Failed" to track,
 * without properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadMelribexStepFailedEvent extends AbstractMetricsEvent
{
    private final String eventName;

    public UploadMelribexStepFailedEvent(){
        eventName = "Upload Melribex Step Failed";
    }

    @Override
    protected final void sendEvent() {
        track(this.eventName);
    }
}
