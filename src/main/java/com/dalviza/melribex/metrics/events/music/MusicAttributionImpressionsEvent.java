package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;

public class MusicAttributionImpressionsEvent extends AbstractMetricsEvent {
    public String userId;
    public String songTitle;
    public String artistName;
    public String musicGenre;
    public String musicProvider;
    public String attributionSource;
    public String attributionSourceTag;

    @Override
    protected final void send() {
        // The action is attributionSource itself, so each source value reports as its own action.
        // Dimension 4 carries attributionSourceTag here.
        reportEvent("MusicAttribution", this.attributionSource, null, null,
            CustomDimension.builder()
                .put(8, this.userId)
                .put(14, this.artistName)
                .put(3, this.musicGenre)
                .put(15, this.songTitle)
                .put(2, this.musicProvider)
                .put(12, this.songTitle + " | " + this.artistName)
                .put(4, this.attributionSourceTag)
                .build());
    }
}
