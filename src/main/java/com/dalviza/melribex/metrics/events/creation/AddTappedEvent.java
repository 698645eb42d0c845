/*
 * Sends "Add Tapped" through track with no properties or state.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class AddTappedEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        track("Add Tapped");
    }
}
