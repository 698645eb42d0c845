/*
 * Builds the "Melribex Started" tracking event and fills most fields at construction: the current
 * tab from Tracking, the entry point, a pending upload count from a database query, the formatting
 * choice from prefs and a default flow. Fluent setters return the event, so callers can chain
 * optional fields such as prefab, artist page and track. Cleanup requires the count, formatting
 * and entry point keys.
 */
package com.dalviza.melribex.tracking.events;

import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.tracking.TrackingEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tracking;

public class MelribexStartedTrackingEvent extends TrackingEvent<MelribexStartedTrackingEvent> {

    public static MelribexStartedTrackingEvent create(String creationEntryPoint) {
        return new MelribexStartedTrackingEvent(creationEntryPoint);
    }

    private MelribexStartedTrackingEvent(String creationEntryPoint) {

        eventName = "Melribex Started";
        String currentTab = Tracking.getScreenName();
        put("Tab", currentTab);
        creationEntryPoint(creationEntryPoint);
        // This is a MelribexDao query on the calling thread.
        int totalFlipagrams = new MelribexDao().countPendingUploads();
        put("Total Flipagrams", totalFlipagrams);

        int autoCropMode = Prefs.getAutoCropMode();

        // Auto crop mode 0 is reported as "Original"; any other value, such as 1, is reported as
        // "Square".
        put("Formatting Used", autoCropMode == 0 ? "Original" : "Square");
        // Every new event starts with the "Pick Moments" flow.
        flowSelected("Pick Moments");
    }

    @Override
    protected final void removeUnsetKeys() {
        super.removeUnsetKeys();

        requireKey("Total Flipagrams");
        requireKey("Formatting Used");
        requireKey("Creation Entry Point");
    }

    public final MelribexStartedTrackingEvent flowSelected(String typeOfFlow) {
        return put("Flow Selected", typeOfFlow);
    }

    public final MelribexStartedTrackingEvent creationEntryPoint(String creationEntryPoint) {
        return put("Creation Entry Point", creationEntryPoint);
    }

    public final MelribexStartedTrackingEvent prefab(String prefab) {
        return put("Prefab", prefab);
    }

    public final MelribexStartedTrackingEvent artistPageName(String artistPageName) {
        if (!Strings.isEmpty(artistPageName)) {
            return put("Artist Page Name", artistPageName);
        } else {
            return this;
        }
    }

    /**
     * Nothing is added when the title is empty. The artist is not checked, so ("Song", "Band")
     * gives "Song | Band" and a null artist gives "Song | null".
     */
    public final MelribexStartedTrackingEvent addTrackAndArtist(String trackTitle, String artistName) {
        if (!Strings.isEmpty(trackTitle)) {
            return put("Track and Artist", trackTitle + " | " + artistName);
        } else {
            return this;
        }
    }
}
