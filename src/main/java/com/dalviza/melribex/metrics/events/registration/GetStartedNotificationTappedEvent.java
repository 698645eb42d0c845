/*
 * Sends the notification-tapped event to Amplitude only, carrying the caller-set attemptCount
 * under "Notification Attempt".
 */
package com.dalviza.melribex.metrics.events.registration;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class GetStartedNotificationTappedEvent extends AbstractMetricsEvent {

    private final String eventName = " Melribex Get Started Notification Tapped";

    public int attemptCount = 0;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName, "Notification Attempt", attemptCount);
    }
}
