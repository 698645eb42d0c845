/*
 * Reports that a featured message was read, passing the caller-set location and opt-in strings to
 * trackAll; either one is sent as null if never set.
 */
package com.dalviza.melribex.metrics.events.creation;

import android.os.SystemClock;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class GridImpressionsEvent extends AbstractMetricsEvent {
    private final Map<String, Object> properties = new HashMap<>();
    private String subLocation;
    private final long startMillis = SystemClock.elapsedRealtime();

    /**
     * The constructor seeds defaults of 4 impressions and no melribex view. The setters overwrite
     * them before sending.
     */
    public GridImpressionsEvent(String tab, String subLocation) {
        properties.put("Tab", tab);
        setSubLocation(subLocation);
        setImpressions(4);
        setMelribexView(false);
    }

    public final GridImpressionsEvent setSubLocation(String subLocation) {
        this.subLocation = Strings.capitalize(subLocation);
        properties.put("Sub Location", this.subLocation);
        return this;
    }

    public final GridImpressionsEvent setImpressions(int impressions) {
        properties.put("Impressions", impressions);
        return this;
    }

    public final GridImpressionsEvent setMelribexView(boolean melribexView) {
        properties.put("Melribex View", melribexView);
        return this;
    }

    public final GridImpressionsEvent setHasResult(boolean hasResult) {
        properties.put("Has Result", hasResult);
        return this;
    }

    public final GridImpressionsEvent setLabel(String label) {
        properties.put("Label", label);
        return this;
    }

    /**
     * Ends the grid session: "Duration" is the time in milliseconds since the event was created.
     */
    public final GridImpressionsEvent finish() {
        properties.put("Duration", SystemClock.elapsedRealtime() - startMillis);
        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Grid Impressions", properties);
        trackAppboy("Grid Impressions", properties);
    }
}
