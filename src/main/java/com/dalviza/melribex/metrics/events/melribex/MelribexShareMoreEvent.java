/*
 * Reports that the "More" share option was chosen for a melribex, through shareSelected. The call
 * carries the current location and a "Y"/"N" flag set by whether recommendationRequestId is empty.
 * No share prompt is sent.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexShareMoreEvent extends AbstractMetricsEvent {
    public String melribexId;
    public String recommendationRequestId;
    public String source;

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().shareSelected(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null), melribexId, "More", TextUtils.isEmpty(recommendationRequestId) ? "N" : "Y", TextUtils.isEmpty(recommendationRequestId) ? null : recommendationRequestId, source, null);
    }
}
