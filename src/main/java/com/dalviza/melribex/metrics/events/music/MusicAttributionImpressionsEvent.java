package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;

public class MusicAttributionImpressionsEvent extends AbstractMetricsEvent {
    public String userId;
    public String songTitle;
    public String artistName;
    public String musicGenre;
    public String musicProvider;
    public String attributionSource;
    public String attributionSourceTag;

    /**
     * The melribex, the artist and the track the event is about; the melribex id goes out as the
     * event label.
     */
    public String melribexId;
    public String artistId;
    public String trackId;

    /**
     * Takes the user from the creator and the song from the music, where a track's artist and
     * title win over the music-level ones.
     */
    public final MusicAttributionImpressionsEvent setMelribex(Melribex melribex) {
        melribexId = melribex.getId();
        userId = melribex.getCreatedBy() != null ? melribex.getCreatedBy().getId() : null;
        final Music music = melribex.getMusic();
        if (music != null) {
            artistName = music.getArtistName();
            artistId = music.getArtistId();
            songTitle = music.getTrackTitle();
            final Track track = music.getTrack();
            if (track != null) {
                artistName = track.getArtistName();
                artistId = track.getArtistId();
                songTitle = track.getTitle();
                trackId = track.getId();
            }
        }
        return this;
    }

    /**
     * The store of the buy link shown; it is the event's action.
     */
    public final MusicAttributionImpressionsEvent setStoreName(String storeName) {
        attributionSource = storeName;
        return this;
    }

    @Override
    protected final void sendEvent() {
        // The action is attributionSource itself, so each source value reports as its own action.
        // Dimension 4 carries attributionSourceTag here.
        Tracking.trackGaEvent("MusicAttribution", this.attributionSource, this.melribexId, null,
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
