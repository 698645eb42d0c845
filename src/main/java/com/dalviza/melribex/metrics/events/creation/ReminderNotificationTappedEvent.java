/*
 * Reports a tap on the in-progress reminder notification, sending the attempt number through
 * trackAmplitudeArgs and trackAppboyArgs.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ReminderNotificationTappedEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex In-Progress Notification Tapped";

    /**
     * Sent as 0 unless the caller sets the attempt before sending.
     */
    public int attemptNumber = 0;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName,
                "Notification Attempt", attemptNumber);
        trackAppboyArgs(eventName,
                "Notification Attempt", attemptNumber);
    }
}
