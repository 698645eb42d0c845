/*
 * Accumulates photo and video selection counts for one media-picking session and reports them as a
 * single "Media Selected" event. One shared instance is reached through the static accessors.
 * addCount updates both a per-counter total and a per-source tally. At send time the totals and
 * the set of sources still holding a positive count are turned into one property map. Sending
 * clears the shared instance, so the next session starts from zero.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MediaSelectedEvent extends AbstractMetricsEvent {
    /**
     * The shared session object; null until first requested and again after each send.
     */
    private static MediaSelectedEvent instance;
    private final Map<MediaSource, Integer> photoSourceCounts = new HashMap<>();
    private final Map<MediaSource, Integer> videoSourceCounts = new HashMap<>();
    private final Map<String, Integer> counterTotals = new HashMap<>();
    private int selectAll = 0;

    public MediaSource mediaSource = MediaSource.Album;

    private MediaSelectedEvent() {
        for (Counter counter : Counter.values()) {
            counterTotals.put(counter.name, 0);
        }
    }

    /**
     * Replaces any existing instance, so counts gathered so far are dropped and not sent.
     */
    public static MediaSelectedEvent createInstance() {
        instance = new MediaSelectedEvent();
        return instance;
    }

    /**
     * Creates the instance lazily, so callers can add counts without setting up a session first.
     */
    public static MediaSelectedEvent getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Totals are not clamped: removing more than was added leaves a negative total. The Photos
     * Selected counter goes to the photo tally, and any other counter goes to the video tally.
     */
    public final MediaSelectedEvent addCount(Counter counterKey, int changeBy, MediaSource mediaSource) {
        // Read existing count, add new count, and put updated count back in the map
        int counter = counterTotals.get(counterKey.name) + changeBy;
        counterTotals.put(counterKey.name, counter);

        // Update source count maps
        if (counterKey.name().equals(Counter.PhotosSelected.name())) {
            updateCounts(changeBy, mediaSource, photoSourceCounts);
        } else {
            updateCounts(changeBy, mediaSource, videoSourceCounts);
        }

        return this;
    }

    /**
     * Keeps only sources with a positive count, so a source whose media were all deselected drops
     * out of the reported names. Example: adding 2 from Instagram and then -2 removes the
     * Instagram entry.
     */
    private static void updateCounts(int changeBy, MediaSource mediaSource, Map<MediaSource, Integer> sourceCounts) {
        // If entry for the media source exists then modify count, otherwise create new entry in map
        if (sourceCounts.containsKey(mediaSource)) {
            sourceCounts.put(mediaSource, sourceCounts.get(mediaSource) + changeBy);
        } else {
            sourceCounts.put(mediaSource, changeBy);
        }

        // If count is 0 or less then remove entry from map
        if (sourceCounts.get(mediaSource) <= 0) {
            sourceCounts.remove(mediaSource);
        }
    }

    private Map<String, Object> buildProperties() {
        Map<String, Object> properties = new HashMap<>();

        properties.putAll(counterTotals);
        properties.put("Select All", selectAll);

        String photoSource = joinSourceNames(photoSourceCounts.keySet());
        if (photoSource != null)
            properties.put("Photo Source", photoSource);

        // Counts distinct video sources that still hold at least one selected clip, not the number
        // of clips.
        int videoAlbumsUsed = videoSourceCounts.keySet().size();
        properties.put("Video Albums Used", videoAlbumsUsed);
        String videoSourceString = joinSourceNames(videoSourceCounts.keySet());

        if (videoSourceString != null) {
            properties.put("Video Source", videoSourceString);
        }

        return properties;
    }

    @Override
    protected final void sendEvent() {
        // Each tracker gets its own map built from the same state, so the two calls report
        // identical values.
        trackAmplitude("Media Selected", buildProperties());
        trackAppboy("Media Selected", buildProperties());

        instance = null;
    }

    /**
     * Uses the display names sorted alphabetically, so the result does not depend on the order of
     * selection; FacebookVideo and Instagram give "Facebook Videos, Instagram".
     */
    private static String joinSourceNames(final Set<MediaSource> mediaSourceSet) {
        return Stream.of(mediaSourceSet)
                // transform MediaSource enum to its String name
                .map(mediaSource -> mediaSource.name)
                // sort names alphabetically
                .sorted()
                // join names with ", "
                .collect(Collectors.joining(", "));
    }

    public enum MediaSource {
        Album("Album"),
        Facebook("Facebook"),
        FacebookVideo("Facebook Videos"),
        Gallery("Gallery"),
        GooglePhotos("Google Photos"),
        Instagram("Instagram"),
        Snapchat("Snapchat"),
        Camera("Camera");

        final String name;

        MediaSource(String name) {
            this.name = name;
        }
    }

    public enum Counter {
        PhotosSelected("Photos Selected"),
        VideosSelected("Videos Selected");

        final String name;

        Counter(String key) {
            name = key;
        }
    }
}
