/*
 * Reports a like or a similar interaction on a melribex. When legacyEnabled is set at creation,
 * sendEvent first sends "Like" with the melribex id and artist page fields through
 * trackAmplitudeArgs and trackAppboyArgs. After that, it always calls interactiveAction with the
 * action, the melribex id, the current location and the recommendation data.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

/**
 * Built with create(). fromMelribex fills the fields sendEvent reads, and action must be set
 * separately.
 */
public class MelribexLikeEvent extends AbstractMetricsEvent {
    public String action;
    private boolean legacyEnabled;
    private String melribexId;
    private String creatorId;
    private boolean isArtistPage;
    private String artistPageName;
    private String artistId;
    private String artistPageSubSection;
    private String trackTitle;
    private String trackId;
    private String recommendationRequestId;
    private String source;

    /**
     * The only way to build the event, because the constructor is private. legacyEnabled cannot be
     * changed afterwards.
     */
    public static MelribexLikeEvent create(boolean legacyEnabled) {
        return new MelribexLikeEvent(legacyEnabled);
    }

    private MelribexLikeEvent(boolean legacyEnabled) {
        this.legacyEnabled = legacyEnabled;
    }

    @Override
    public final void sendEvent() {
        if (legacyEnabled) {
            trackAmplitudeArgs("Like", "Melribex ID", melribexId,
                    "Is Artist Page", isArtistPage,
                    "Artist Page Name", artistPageName,
                    "Artist Page Sub Section", artistPageSubSection);

            trackAppboyArgs("Like", "Melribex ID", melribexId,
                    "Is Artist Page", isArtistPage,
                    "Artist Page Name", artistPageName,
                    "Artist Page Sub Section", artistPageSubSection);
        }
        // Empty and null recommendation ids both count as absent: the flag is "N" and null is sent
        // in place of the id.
        TTEventUtils.getInstance().events().interactiveAction(action, melribexId, MetricsGlobals.getCurrentGlobals().getLocation().orElse(null), TextUtils.isEmpty(recommendationRequestId) ? "N" : "Y", TextUtils.isEmpty(recommendationRequestId) ? null : recommendationRequestId, source);
    }

    /**
     * melribex must be non-null, because getId is called on it directly. creatorId becomes null
     * when the melribex has no creator.
     */
    public final MelribexLikeEvent fromMelribex(Melribex melribex) {
        this.melribexId = melribex.getId();
        this.creatorId = Optional.ofNullable(melribex.getCreatedBy()).map(User::getId).orElse(null);
        this.recommendationRequestId = melribex.getRecommendationRequestId();
        this.source = melribex.getSource();
        // When music is null, the artist and track fields keep their previous values, which are
        // null on a new event.
        if (melribex.getMusic() != null) {
            Music music = melribex.getMusic();
            this.artistPageName = music.getArtistName();
            this.artistId = music.getArtistId();
            this.trackTitle = music.getTrackTitle();
            Track track = music.getTrack();
            // Track values override the Music ones. For example, music artist "A" with track
            // artist "B" leaves artistPageName as "B". With no track, the Music values stay and
            // trackId is not set.
            if (track != null) {
                this.artistPageName = track.getArtistName();
                this.artistId = track.getArtistId();
                this.trackTitle = track.getTitle();
                this.trackId = track.getId();
            }
        }
        return this;
    }
}
