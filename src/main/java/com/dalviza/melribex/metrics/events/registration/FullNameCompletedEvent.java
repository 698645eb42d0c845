/*
 * Tracks a fixed "Full Name Completed" event; sendEvent is public here rather than protected.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class FullNameCompletedEvent extends AbstractMetricsEvent {

    @Override
    public final void sendEvent() {
        track("Full Name Completed");
    }
}
