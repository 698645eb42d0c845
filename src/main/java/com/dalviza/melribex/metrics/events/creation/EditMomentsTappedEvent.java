/*
 * Sends the fixed "Edit Moments Tapped" name through track, without any properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EditMomentsTappedEvent extends AbstractMetricsEvent {

    private final String eventName = "Edit Moments Tapped";

    public EditMomentsTappedEvent () {
    }

    @Override
    protected final void sendEvent() {
        track(eventName);
    }
}
