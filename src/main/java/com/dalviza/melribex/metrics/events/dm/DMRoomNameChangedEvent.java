/*
 * Sends the bare event "DM Room Name Changed" through track, with no properties.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMRoomNameChangedEvent extends AbstractMetricsEvent {
    @Override
    protected final void sendEvent() {
        track("DM Room Name Changed");
    }
}
