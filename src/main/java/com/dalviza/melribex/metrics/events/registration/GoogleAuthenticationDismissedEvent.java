/*
 * Tracks a fixed "Google Account Prompt Dismissed" event with no properties.
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class GoogleAuthenticationDismissedEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        track("Google Account Prompt Dismissed");
    }

}
