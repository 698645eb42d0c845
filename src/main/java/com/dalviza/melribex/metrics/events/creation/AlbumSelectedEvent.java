/*
 * Reports the chosen album name under "Album Name" to both the Amplitude and Appboy calls. The
 * no-argument constructor leaves the name null, and that null is what gets sent.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class AlbumSelectedEvent extends AbstractMetricsEvent {

    private final String eventName = "Album Selected";
    private String albumName;

    public AlbumSelectedEvent () {
    }

    public AlbumSelectedEvent(String albumName) {
        this.albumName = albumName;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName, "Album Name", albumName);
        trackAppboyArgs(eventName, "Album Name", albumName);
    }
}
