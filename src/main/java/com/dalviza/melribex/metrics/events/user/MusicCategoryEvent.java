/*
 * Posts a "Music" event whose action is the public category field. Subcategory and source, set
 * together through setDimensions, go along as custom dimensions.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MusicCategoryEvent extends AbstractMetricsEvent {
    public String category;
    private String source;
    private String subcategory;

    /**
     * Mind the order: subcategory comes first and source second. It returns this so the call can
     * be chained.
     */
    public final MusicCategoryEvent setDimensions(String subcategory, String source) {
        this.source = source;
        this.subcategory = subcategory;
        return this;
    }

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("Music", this.category, null, null, CustomDimension.builder().put(14, this.subcategory).put(3, this.source).build());
    }
}
