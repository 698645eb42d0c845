/*
 * Sends the fixed "Edit Tapped" name through track, without any properties.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EditTappedEvent extends AbstractMetricsEvent {

    private final String eventName = "Edit Tapped";

    public EditTappedEvent () {
    }

    @Override
    protected final void sendEvent () {
        track(eventName);
    }
}
