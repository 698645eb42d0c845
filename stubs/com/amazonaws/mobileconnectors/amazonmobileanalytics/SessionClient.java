/*
 * Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics.SessionClient (AWS Mobile
 * Analytics), which is not served here. It records session pause and resume as events on its
 * EventClient, which sends nothing.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
    private final EventClient eventClient;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public void pauseSession() {
        eventClient.recordEvent(eventClient.createEvent("_session.pause"));
    }

    public void resumeSession() {
        eventClient.recordEvent(eventClient.createEvent("_session.resume"));
    }
}
