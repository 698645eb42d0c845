/*
 * Tracks a fixed "Email Password Completed" event with no properties.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EmailPasswordCompletedEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        track("Email Password Completed");
    }
}
