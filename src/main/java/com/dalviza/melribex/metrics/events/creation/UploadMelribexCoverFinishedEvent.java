/*
 * Reports that a cover upload finished by passing the fixed name "Upload Melribex Cover Finished"
 * to track, without properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UploadMelribexCoverFinishedEvent extends AbstractMetricsEvent
{
    private final String eventName;

    public UploadMelribexCoverFinishedEvent(){
        eventName = "Upload Melribex Cover Finished";
    }

    @Override
    protected final void sendEvent() {
        track(this.eventName);
    }
}
