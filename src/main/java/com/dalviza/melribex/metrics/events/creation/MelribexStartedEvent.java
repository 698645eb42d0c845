/*
 * Reports how a creation session started. The constructor records the entry point, and the
 * chainable with-methods add optional draft, upload and track details to one shared map. That map
 * goes unchanged to Amplitude and Appboy.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class MelribexStartedEvent extends AbstractMetricsEvent {
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * Each entry point carries the display string that is reported, not the constant name; for
     * example DMRoom is sent as "DM Room".
     */
    public enum EntryPoint {
        ArtistPage("Artist Page"),
        CreationResume("Creation Resume"),
        DiscardStartNew("Discard Start New"),
        DMRoom("DM Room"),
        Prefab("Prefab"),
        TabBar("Tab Bar"),
        TopSongs("Top Songs"),
        UrlScheme("URL Scheme"),
        MakeVideoEmptyFeed("Make Video Empty Feed"),
        MusicAttribution("Music Attribution"),
        MyProfile("MyProfile"),
        Drafts("Drafts");

        final String name;

        EntryPoint(String name) {
            this.name = name;
        }
    }

    public MelribexStartedEvent(EntryPoint entryPoint) {
        putProperty("Creation Entry Point", entryPoint.name);
    }

    public final MelribexStartedEvent withDraftCount(int draftCount) {
        putProperty("Number of Drafts", draftCount);
        return this;
    }

    public final MelribexStartedEvent withFailedUploadCount(int failedUploadCount) {
        putProperty("Number of Failed Uploads", failedUploadCount);
        return this;
    }

    /**
     * An empty artist name adds nothing. Otherwise the value is artist, then " | ", then song, so
     * "A" and "B" give "A | B".
     */
    public final MelribexStartedEvent withTrackAndArtist(String artistName, String songName) {
        if (Strings.isEmpty(artistName))
            return this;
        else
            return putProperty("Track and Artist", artistName + " | " + songName);
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Melribex Started", properties);
        trackAppboy("Melribex Started", properties);
    }

    /**
     * Public, so callers can add any key; writing an existing key again replaces its earlier
     * value.
     */
    public final MelribexStartedEvent putProperty(String key, Object val) {
        properties.put(key, val);
        return this;
    }
}
