/*
 * Sends its fixed event name through track with no properties; the event has no other fields.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ActivityPausedWhileUploadingEvent extends AbstractMetricsEvent {

    private final String eventName = "Activity Paused While Uploading Event";

    public ActivityPausedWhileUploadingEvent () {
    }

    @Override
    protected final void sendEvent () {
        track(eventName);
    }
}
