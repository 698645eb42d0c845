package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

/**
 * Reports a follow click. The location falls back to null. userId is sent as assigned, so null if
 * never set.
 */
public class MelribexTTFeedFollowClickEvent extends AbstractMetricsEvent {

    public String userId;

    /**
     * Set by the home feed tabs: "0" when the Following tab was opened with its badge shown, "1"
     * otherwise. The follow_click event has no parameter for it, so it is not sent.
     */
    public String status;

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().followClick(
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                userId);
    }
}
