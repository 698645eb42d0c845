/*
 * Built through create, whose constructor copies the melribex's identifiers and music details into
 * fields; sendEvent later hands only the melribex ID to trackAmazon.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

/**
 * Playback-start event. All values are read from the melribex once, in the constructor, so later
 * changes to it do not affect this event.
 */
public class MelribexStartedPlayingEvent extends AbstractMetricsEvent {
    public static MelribexStartedPlayingEvent create(Melribex melribex) {
        return new MelribexStartedPlayingEvent(melribex);
    }

    final     String melribexId;
    private String creatorId;
    private String artistName;
    private String artistId;
    private String trackTitle;
    private String trackId;

    /**
     * Throws on a null melribex, because getId is called on it directly.
     */
    private MelribexStartedPlayingEvent(Melribex melribex) {

        melribexId = melribex.getId();
        // The Optional chain leaves creatorId null when the melribex has no creator, instead of
        // throwing.
        creatorId = Optional.ofNullable(melribex.getCreatedBy())
                                                   .map(User:: getId)
                                                   .orElse(null);

        // Music-level values are read first, and a non-null Track then overwrites artist name,
        // artist ID and title, so track data wins. Without a track, trackId stays null.
        if (melribex.getMusic() != null) {
            Music music = melribex.getMusic();
            artistName = music.getArtistName();
            artistId = music.getArtistId();
            trackTitle = music.getTrackTitle();

            Track track = music.getTrack();
            if (track != null) {
                artistName = track.getArtistName();
                artistId = track.getArtistId();
                trackTitle = track.getTitle();
                trackId = track.getId();
            }
        }
    }

    @Override
    protected final void sendEvent() {
        // Sends only the melribex ID, under the "start" event name.
        trackAmazon("start", e -> e.withAttribute("melribex_id", melribexId));
    }

}
