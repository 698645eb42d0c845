package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class AuthenticationStartedEvent extends AbstractMetricsEvent {

    public String eventName;

    @Override
    protected final void sendEvent() {
        // Sends only the name held in eventName, with no properties.
        track(this.eventName);
    }
}
