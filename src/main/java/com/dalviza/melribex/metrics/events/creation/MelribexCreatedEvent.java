/*
 * Reports a finished creation as "Melribex Created" to three trackers. The local draft supplies
 * almost every value: durations, clip counts and audio source through the static helpers, plus
 * filters, tags, beat brushes and face filters. An optional published melribex supplies only the
 * caption and id. Callers set the public captionUsed and customCover flags before sending.
 * Amplitude gets the fullest property list, Appboy gets nearly the same list, and Answers gets a
 * reduced one.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.Stream;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.render.renderGraph.BeatBrushParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.dalviza.melribex.api.creation.CreationFlipagrams.audioSource;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.hasAnyClips;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.totalClipCount;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.totalDurationMillis;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.videoDurationRatio;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.videoDurationSeconds;
import static com.dalviza.melribex.api.creation.CreationFlipagrams.videoSourceDurationSeconds;

public class MelribexCreatedEvent extends AbstractMetricsEvent {
    private final String eventName = "Melribex Created";
    /**
     * The local draft; must be non-null, because sendEvent reads it without a check.
     */
    private final CreationMelribex melribex;
    /**
     * May be null when there is no server copy; it then has no effect.
     */
    private final Melribex publishedMelribex;
    /**
     * Set by the caller before sending; both flags default to false and are passed through
     * unchanged.
     */
    public boolean captionUsed;
    public boolean customCover;

    public MelribexCreatedEvent(final CreationMelribex melribex, Melribex publishedMelribex) {
        this.melribex = melribex;
        this.publishedMelribex = publishedMelribex;
    }

    /**
     * Returns one entry per moment, in moment order, so repeated filters stay repeated and moments
     * without a filter add whatever getFaceFilterUsed returns for them.
     */
    private static List<String> getFaceFilterNames(final List<CreationMoment> moments) {
        final List<String> names = new ArrayList<>();
        for (CreationMoment moment : moments) {
            names.add(moment.getFaceFilterUsed());
        }
        return names;
    }

    @Override
    protected final void sendEvent() {
        // When a published melribex is given, its caption and id win over the local draft's. A
        // null publishedMelribex keeps the local values.
        RichText caption = melribex.getCaption();
        if (publishedMelribex != null) {
            caption = publishedMelribex.getCaption();
        }

        String melribexId = melribex.getId();
        if (publishedMelribex != null) {
            melribexId = publishedMelribex.getId();
        }
        // joinTexts gets both the local caption and the chosen one. With no published melribex
        // these are the same object.
        final String hashtag = joinTexts(melribex.getCaption(), caption);

        // A missing filter info object is reported as the literal "None", not null, for both the
        // basic filter and the vibe.
        final String filterName = melribex.getBasicFilterInfo() != null ? melribex.getBasicFilterInfo().filterName : "None";
        final String vibe = melribex.getVibeFilterInfo() != null ? melribex.getVibeFilterInfo().filterName : "None";

        // True if at least one moment's media item has the provider source name "CAMERA". Calling
        // equals on the literal keeps a null source name from throwing.
        boolean isDefaultCamera = Stream.of(melribex.getMoments()).map(CreationMoment::getMediaItem).anyMatch(item -> "CAMERA".equals(item.getProviderSourceName()));

        // A set, so two brushes of the same type count once; for example three brushes sharing one
        // preset report a single name.
        Set<String> beatBrushTypes = new HashSet<>();
        for (final BeatBrush beatBrush : melribex.getBeatBrushes()) {
            beatBrushTypes.add(BeatBrushParams.presetName(beatBrush.getBeatbrushType()));
        }
        // Comes from the draft's own flag, apart from the per-moment name list below.
        final boolean hasFaceFilter = melribex.getFaceFilterUsed();
        List<String> faceFiltersUsed = getFaceFilterNames(melribex.getMoments());

        // Keys are sent exactly as written, including the trailing space in "Number of People Tags
        // ". That count adds contact tags and user tags. lengthSeconds divides the total duration
        // in milliseconds by 1000.
        trackAmplitudeArgs(eventName,
                "melribexId",                  melribexId,
                "lengthSeconds",                totalDurationMillis(melribex) / 1000,
                "Use Video",                    hasAnyClips(melribex),
                "Music Source",                 audioSource(melribex),
                "Percent Video",                videoDurationRatio(melribex),
                "Total Original Video Length",  videoSourceDurationSeconds(melribex),
                "Total Included Video Length",  videoDurationSeconds(melribex),
                "Videos Added",                 totalClipCount(melribex),
                "Prefab",                       melribex.getPrefabName(),
                "Aspect Ratio Used",            melribex.getDimension().name(),
                "Number of Moments Used",       melribex.getMomentCount(),
                "Number of People Tags ",       melribex.getContactTags().size() + melribex.getUserTags().size(),
                "Hashtag",                      hashtag,
                "Filter Used",                  filterName,
                "Vibe Used",                    vibe,
                "Used Default Camera",          isDefaultCamera,
                "Caption",                      captionUsed,
                "Custom Cover",                 customCover,
                "Paintbrush Used",              beatBrushTypes,
                "Use Face Filter",               hasFaceFilter,
                "Face Filters Used",            getFaceFilterNames(melribex.getMoments())
        );
        // Carries the same keys and values as the Amplitude call, except that it has no "Use Face
        // Filter" entry and reuses the face filter list built earlier.
        trackAppboyArgs(eventName,
                "melribexId",                  melribexId,
                "lengthSeconds",                totalDurationMillis(melribex) / 1000,
                "Use Video",                    hasAnyClips(melribex),
                "Music Source",                 audioSource(melribex),
                "Percent Video",                videoDurationRatio(melribex),
                "Total Original Video Length",  videoSourceDurationSeconds(melribex),
                "Total Included Video Length",  videoDurationSeconds(melribex),
                "Videos Added",                 totalClipCount(melribex),
                "Prefab",                       melribex.getPrefabName(),
                "Aspect Ratio Used",            melribex.getDimension().name(),
                "Number of Moments Used",       melribex.getMomentCount(),
                "Number of People Tags ",       melribex.getContactTags().size() + melribex.getUserTags().size(),
                "Hashtag",                      hashtag,
                "Filter Used",                  filterName,
                "Vibe Used",                    vibe,
                "Used Default Camera",          isDefaultCamera,
                "Caption",                      captionUsed,
                "Custom Cover",                 customCover,
                "Paintbrush Used",              beatBrushTypes,
                "Face Filters Used",              faceFiltersUsed
        );

        // This call carries no melribexId, hashtag, filter, vibe, caption, cover or face filter
        // flag.
        trackAnswers(eventName,
                "lengthSeconds", totalDurationMillis(melribex) / 1000,
                "Use Video", hasAnyClips(melribex),
                "Music Source", audioSource(melribex),
                "Percent Video", videoDurationRatio(melribex),
                "Total Original Video Length", videoSourceDurationSeconds(melribex),
                "Total Included Video Length", videoDurationSeconds(melribex),
                "Videos Added", totalClipCount(melribex),
                "Prefab", melribex.getPrefabName(),
                "Aspect Ratio Used", melribex.getDimension().name(),
                "Used Default Camera", isDefaultCamera,
                "Number of People Tags ", melribex.getContactTags().size() + melribex.getUserTags().size(),
                "Number of Moments Used", melribex.getMomentCount(),
                "Paintbrush Used", beatBrushTypes,
                "Face Filters Used", faceFiltersUsed);
    }
}
