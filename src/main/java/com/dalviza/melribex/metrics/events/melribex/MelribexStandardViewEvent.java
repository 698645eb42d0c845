/*
 * Reports a standard view of a melribex under category Content, action StandardView and label Not
 * Muted. create copies what the event needs out of the Melribex once, so sendEvent later reads
 * only the stored fields: the id, the creator's id, and artist and track details. Track data takes
 * precedence over the music's own fields, and the stored values go out as numbered custom
 * dimensions.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;

public class MelribexStandardViewEvent extends AbstractMetricsEvent {

    /**
     * Final because it is read once from the Melribex in the constructor and never changed.
     */
    private final String melribexId;
    private String creatorName;
    private String artistName;
    private String artistId;
    private String trackTitle;
    private String trackId;

    public static MelribexStandardViewEvent create(final Melribex melribex) {
        return new MelribexStandardViewEvent(melribex);
    }

    /**
     * melribex must be non-null, since getId is called on it directly; use create to build one.
     */
    private MelribexStandardViewEvent(Melribex melribex) {
        this.melribexId = melribex.getId();
        // The creator is reduced to its user id through MelribexStandardViewEvent$$Lambda$1.
        this.creatorName = (String) Optional.ofNullable(melribex.getCreatedBy()).map(MelribexStandardViewEvent$$Lambda$1.get$Lambda()).orElse(null);
        // Without music, the artist and track fields stay null.
        if (melribex.getMusic() != null) {
            Music music = melribex.getMusic();
            this.artistName = music.getArtistName();
            this.artistId = music.getArtistId();
            this.trackTitle = music.getTrackTitle();
            // If a track exists, its values overwrite the three fields just read from the music:
            // for example, a music artist "A" with a track artist "B" ends with artistName "B".
            // trackId is set only here.
            Track track = music.getTrack();
            if (track != null) {
                this.artistName = track.getArtistName();
                this.artistId = track.getArtistId();
                this.trackTitle = track.getTitle();
                this.trackId = track.getId();
            }
        }
    }

    @Override
    protected final void sendEvent() {
        // Slot 12 joins trackTitle and artistName, for example "Song | B", and a null side appears
        // as "null"; slot 8 carries the creator's id.
        Tracking.trackGaEvent("Content", "StandardView", "Not Muted", null, CustomDimension.builder()
                .put(Integer.valueOf(14), this.artistName)
                .put(Integer.valueOf(3), this.artistId)
                .put(Integer.valueOf(15), this.trackTitle)
                .put(Integer.valueOf(2), this.trackId)
                .put(Integer.valueOf(12), this.trackTitle + " | " + this.artistName)
                .put(Integer.valueOf(4), this.melribexId)
                .put(Integer.valueOf(8), this.creatorName)
                .build());
    }
}
