/*
 * Records a metrics event by passing the fixed name "Transcoder Melribex Started" to track, with
 * no properties attached.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class TranscodeMelribexVideoStartedEvent extends AbstractMetricsEvent
{
    private final String eventName;

    public TranscodeMelribexVideoStartedEvent(){
        eventName = "Transcoder Melribex Started";
    }

    @Override
    protected final void sendEvent() {
        track(this.eventName);
    }
}
