/*
 * Describes one buy-music tracking event. Callers get an instance from create and fill the public
 * fields. sendEvent then posts category "PostViewMenu" and action "BuyEvent" with no label, and
 * the fields go along as numbered custom dimensions.
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;

public class BuyMusicEvent extends AbstractMetricsEvent {
    public String userId;
    public String songTitle;
    public String artistName;
    public String musicGenre;
    public String musicProvider;
    public String musicSource;

    public static BuyMusicEvent create() {
        return new BuyMusicEvent();
    }

    @Override
    protected final void sendEvent() {
        // Slot 12 joins title and artist, so "Song" and "Artist" give "Song | Artist". A null
        // field becomes the text "null" in that joined value.
        Tracking.trackGaEvent("PostViewMenu", "BuyEvent", null, null,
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
