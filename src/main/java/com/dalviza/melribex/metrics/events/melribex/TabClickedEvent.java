/*
 * Reports one tab click twice: to Amplitude as "Tab Clicked" with the tab's metricsName under
 * "Tab", then to the TT tracker through enterTab.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.Tab;

public class TabClickedEvent extends AbstractMetricsEvent {

    private final Tab tab;
    private final String eventName = "Tab Clicked";

    /**
     * tab must be non-null, because sendEvent reads its metricsName.
     */
    public TabClickedEvent(Tab tab) {
        this.tab = tab;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(eventName, "Tab", tab.metricsName);

        TTEventUtils.getInstance().events().enterTab(tab.metricsName);
    }
}
