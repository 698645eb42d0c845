/*
 * Reports that a cover upload started by passing the fixed name "Upload Melribex Cover Started" to
 * track, without properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadMelribexCoverStartedEvent extends AbstractMetricsEvent
{
    private final String eventName;

    public UploadMelribexCoverStartedEvent(){
        eventName = "Upload Melribex Cover Started";
    }

    @Override
    protected final void sendEvent() {
        track(this.eventName);
    }
}
