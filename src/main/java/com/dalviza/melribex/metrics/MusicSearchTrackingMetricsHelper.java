/*
 * Collects one music search for metrics: the terms and chosen track from setSelection, plus each
 * track shown or previewed with its list index. addImpression and addPreview keep the first index
 * seen for each track id in insertion-ordered maps that drop their oldest entry once they pass
 * 1000. toJson writes the terms, the selection and both lists in insertion order, and reset clears
 * everything between searches.
 */
package com.dalviza.melribex.metrics;

import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MusicSearchTrackingMetricsHelper {
    public String terms;
    public MusicTrack selectedTrack;
    public Integer selectedIndex;
    /**
     * A LinkedHashMap behind a HashMap type: after each put, removeEldestEntry drops the oldest id
     * once size exceeds maxEntries. For example, the 1001st distinct id evicts the first one.
     */
    public HashMap<String, Integer> previewedTracks = new LinkedHashMap<String, Integer>() {
        @Override protected boolean removeEldestEntry(final Map.Entry eldest) {
            return size() > maxEntries;
        }
    };
    public HashMap<String, Integer> impressionTracks = new LinkedHashMap<String, Integer>() {
        @Override protected boolean removeEldestEntry(final Map.Entry eldest) {
            return size() > maxEntries;
        }
    };
    private static int maxEntries = 1000;


    public final void reset() {
        this.terms = null;
        this.selectedTrack = null;
        // The index goes back to 0, not null.
        this.selectedIndex = 0;
        this.impressionTracks.clear();
        this.previewedTracks.clear();
    }

    public final void setSelection(final String terms, final MusicTrack track, final Integer selectIndex) {
        this.terms = terms;
        this.selectedTrack = track;
        this.selectedIndex = selectIndex;
    }

    public final void addImpression(final String trackId, final Integer index) {
        // Keeps only the first index for a track id; later calls for the same id are ignored
        // unless the stored index is null.
        if (this.impressionTracks.get(trackId) == null) {
            this.impressionTracks.put(trackId, index);
        }
    }

    public final void addPreview(final String trackId, final Integer index) {
        if (this.previewedTracks.get(trackId) == null) {
            this.previewedTracks.put(trackId, index);
        }
    }

    public final JsonNode toJson() {
        final ObjectNode data = Json.getMapper().createObjectNode();
        data.put("terms", this.terms);
        final ObjectNode selection = Json.getMapper().createObjectNode();
        // Needs setSelection with a non-null track first; after reset, selectedTrack is null and
        // this call throws a NullPointerException.
        selection.put("trackId", this.selectedTrack.getId());
        selection.put("index", this.selectedIndex);
        // Dwell time, and the preview duration below, are always written as 0.
        selection.put("dwellTime", 0L);
        data.set("selected", selection);
        final ArrayNode previews = Json.getMapper().createArrayNode();
        for (final Map.Entry<String, Integer> entry : this.previewedTracks.entrySet()) {
            final ObjectNode preview = Json.getMapper().createObjectNode();
            preview.put("trackId", entry.getKey());
            preview.put("index", entry.getValue());
            preview.put("duration", 0L);
            previews.add(preview);
        }
        data.set("previewed", previews);
        final ArrayNode impressions = Json.getMapper().createArrayNode();
        for (final Map.Entry<String, Integer> entry : this.impressionTracks.entrySet()) {
            final ObjectNode impression = Json.getMapper().createObjectNode();
            impression.put("trackId", entry.getKey());
            impression.put("index", entry.getValue());
            impressions.add(impression);
        }
        data.set("impressions", impressions);
        return data;
    }
}
