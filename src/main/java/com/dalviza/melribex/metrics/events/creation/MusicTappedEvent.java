/*
 * Records a music tap by sending only the event name through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MusicTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Music Tapped";

    public MusicTappedEvent() {
    }

    @Override
    protected final void sendEvent() {
        track("Music Tapped");
    }
}
