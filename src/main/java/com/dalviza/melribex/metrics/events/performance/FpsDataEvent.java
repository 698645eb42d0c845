/*
 * Sends a frame-rate sample to TTEventUtils, tagged with the page name fixed at construction;
 * assign fps before sending.
 */
package com.dalviza.melribex.metrics.events.performance;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public final class FpsDataEvent extends AbstractMetricsEvent {
    /**
     * Stays 0.0 if never assigned.
     */
    public double fps;
    private String page;

    public FpsDataEvent(String page) {
        this.page = page;
    }

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().fpsData(fps, page);
    }
}
