package com.dalviza.melribex.metrics;

import com.dalviza.melribex.metrics.events.creation.GridImpressionsEvent;

/**
 * Helper Class to make it easier to submit Grid Impression metrics for Home feed grid thumbnails
 * {@link GridImpressionsEvent}
 */
public class HomeFeedGridImpressionMetricsHelper {

    private static HomeFeedGridImpressionMetricsHelper instance;

    private GridImpressionsEvent event;
    private int maxPosition = 0;

    private HomeFeedGridImpressionMetricsHelper() {}

    /**
     * Singleton pattern.
     * @return instance of this class.
     */
    public static synchronized HomeFeedGridImpressionMetricsHelper getInstance() {
        // Created lazily; the synchronized method keeps concurrent callers from creating two
        // instances.
        if (instance == null) {
            instance = new HomeFeedGridImpressionMetricsHelper();
        }

        return instance;
    }

    /**
     * Creates an event object.
     * @param value Value passed to the new event.
     */
    public void startEvent(String value) {
        event = new GridImpressionsEvent(value, null);
    }

    /**
     * Compares current position to the max recorded position to find the largest index.
     *
     * @param position Item index in the grid.
     */
    public void recordPosition(int position) {
        // Stores a count rather than an index: position 4 gives 5, and maxPosition stays 0 if
        // nothing was recorded.
        maxPosition = Math.max(maxPosition,  position + 1);
    }

    /**
     * Method to be called after startEvent() and recordPosition() to submit the event with
     * specific properties needed for Grid Impressions metrics to work.
     *
     * @param hasResult Whether or not the grid has existing data.
     */
    public void sendEvent(boolean hasResult) {
        // Without a prior startEvent() nothing is sent and recorded positions are kept.
        if (event != null) {
            event.setHasResult(hasResult);
            event.setImpressions(maxPosition);
            event.finish();
            event.send();
            // Reset only after a send, so the next event counts from zero.
            maxPosition = 0;
        }
    }

    /**
     * Method to be called after startEvent() and recordPosition() to submit the event.
     * @param hasResult Whether or not the grid has existing data.
     * @param label Custom label
     */
    public void sendEventWithLabel(boolean hasResult, String label) {
        event.setLabel(label);
        sendEvent(hasResult);
    }
}
