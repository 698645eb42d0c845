/*
 * Reports a "User Initiated Upload" event by passing that fixed name to track, without properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserInitiatedUploadEvent extends AbstractMetricsEvent
{
    private final String eventName;

    public UserInitiatedUploadEvent(){
        eventName = "User Initiated Upload";
    }

    @Override
    protected final void sendEvent() {
        track(this.eventName);
    }
}
