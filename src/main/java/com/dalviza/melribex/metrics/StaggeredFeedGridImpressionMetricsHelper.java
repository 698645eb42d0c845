/*
 * A process-wide singleton that measures how far a user got into a staggered feed grid and reports
 * it as a grid impressions event. startEvent creates the event, recordPosition tracks the highest
 * position seen, and sendEvent sends the count and resets it. finishImpressions sends with the
 * melribex-view flag off, then moves the event to a new sub-location. Nothing is sent before
 * startEvent.
 */
package com.dalviza.melribex.metrics;

import com.dalviza.melribex.metrics.events.creation.GridImpressionsEvent;

public class StaggeredFeedGridImpressionMetricsHelper {
    private GridImpressionsEvent impressionsEvent;
    private int maxPosition = 0;
    private static StaggeredFeedGridImpressionMetricsHelper instance;

    private StaggeredFeedGridImpressionMetricsHelper() {
    }

    public static synchronized StaggeredFeedGridImpressionMetricsHelper getInstance() {
        if (instance == null) {
            instance = new StaggeredFeedGridImpressionMetricsHelper();
        }
        return instance;
    }

    public final void startEvent(final String uid, final String subLocation) {
        this.impressionsEvent = new GridImpressionsEvent(uid, subLocation);
    }

    public final void recordPosition(final int recordPosition) {
        // Stores a count rather than an index: seeing positions 0 through 7 gives 8, and lower
        // positions never shrink it.
        this.maxPosition = Math.max(this.maxPosition, recordPosition + 1);
    }

    public final void sendEvent(final boolean isMelribexView) {
        if (this.impressionsEvent != null) {
            this.impressionsEvent.setMelribexView(isMelribexView);
            this.impressionsEvent.setImpressions(this.maxPosition);
            this.impressionsEvent.send();
            // The same event object is reused after sending, with impressions set to 4 and the
            // view flag off, and the count restarts from 0.
            this.impressionsEvent.setImpressions(4);
            this.impressionsEvent.setMelribexView(false);
            this.maxPosition = 0;
        }
    }

    public final void finishImpressions(final String subLocation) {
        if (this.impressionsEvent != null) {
            sendEvent(false);
            // Set after the send, so the sent event keeps the old sub-location and later sends use
            // the new one.
            this.impressionsEvent.setSubLocation(subLocation);
        }
    }
}
