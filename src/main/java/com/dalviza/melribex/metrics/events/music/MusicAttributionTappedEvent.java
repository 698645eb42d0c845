package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;

public class MusicAttributionTappedEvent extends AbstractMetricsEvent {
    public String userId;
    public String songTitle;
    public String artistName;
    public String musicGenre;
    public String musicProvider;
    public String musicSource;

    @Override
    protected final void send() {
        // Uses the same dimension slots as the buy event, so tap and purchase rows for a song line
        // up. Only category and action differ.
        reportEvent("MusicAttribution", "MusicAttributionTapped", null, null,
            CustomDimension.builder()
                .put(8, this.userId)
                .put(14, this.artistName)
                .put(3, this.musicGenre)
                .put(15, this.songTitle)
                .put(2, this.musicProvider)
                .put(12, this.songTitle + " | " + this.artistName)
                .put(4, this.musicSource)
                .build());
    }
}
