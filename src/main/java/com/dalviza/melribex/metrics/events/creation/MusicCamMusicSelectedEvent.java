/*
 * Reports a music pick in the music cam. The chainable setters store the source and whether the
 * music was filled in automatically, and sendEvent sends both values to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MusicCamMusicSelectedEvent extends AbstractMetricsEvent {
    private boolean musicAutopopulated;
    private String musicSource;

    /**
     * Whether the music came filled in rather than picked by the user.
     */
    public final MusicCamMusicSelectedEvent setPreselected(boolean preselected) {
        this.musicAutopopulated = preselected;
        return this;
    }

    public final MusicCamMusicSelectedEvent setSource(String source) {
        this.musicSource = source;
        return this;
    }

    @Override
    protected final void sendEvent() {
        // An unset source is sent as null, and an unset autopopulated flag is sent as false.
        trackAmplitudeArgs("Music Cam Music Selected",
                "Music Cam Music Source", musicSource,
                "Music Autopopulated", musicAutopopulated);

        trackAppboyArgs("Music Cam Music Selected",
                "Music Cam Music Source", musicSource,
                "Music Autopopulated", musicAutopopulated);
    }
}
