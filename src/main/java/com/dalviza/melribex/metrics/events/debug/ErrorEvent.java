/*
 * Sends errorMessage through trackAll under the fixed name "Error Event" with the property key
 * "Error"; set errorMessage before sending.
 */
package com.dalviza.melribex.metrics.events.debug;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ErrorEvent extends AbstractMetricsEvent {
    private final String eventName = "Error Event";
    public String errorMessage;

    @Override
    protected final void sendEvent() {
        trackAll(eventName, "Error", errorMessage);
    }
}
