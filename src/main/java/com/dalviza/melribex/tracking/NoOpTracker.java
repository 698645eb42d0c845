/*
 * Implements both tracker calls with empty bodies, so any event or screen sent through it is
 * dropped.
 */
package com.dalviza.melribex.tracking;

public class NoOpTracker extends Tracker {

    @Override
    public final void sendEvent(String category, String action, String label, Number value,
                                CustomDimension... dimensions) {
        // Ignore
    }

    @Override
    public final void sendScreen(String screenName, CustomDimension... dimensions) {
        // Ignore
    }
}
