/*
 * Reports the chosen music category under the key "Category" to both Amplitude and Appboy as
 * "Category Selected".
 */
package com.dalviza.melribex.metrics.events.music;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class MusicCategorySelectedEvent extends AbstractMetricsEvent {

    public String category;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Category Selected", "Category", category);
        trackAppboyArgs("Category Selected", "Category", category);
    }
}
