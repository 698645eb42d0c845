/*
 * Sends its fixed event name through track with no properties, because the event holds no other
 * state.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ActivityPausedWhileRenderingEvent extends AbstractMetricsEvent {
    private final String eventName = "Activity Paused While Rendering Event";

    public ActivityPausedWhileRenderingEvent() {}

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
