package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class SwipeForNextInDetailEvent extends AbstractMetricsEvent {

    public String itemId;
    public String reason;
    public String extra;

    @Override
    protected final void sendEvent() {
        // Mixes current and previous globals; the previous globals supply the prior screen's
        // location and location ID. The reason flag is "Y" only for a non-empty reason, otherwise
        // "N" with null.
        TTEventUtils.getInstance().events().melribexDraw(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getTab().orElse(null),
                itemId,
                MetricsGlobals.getCurrentGlobals().getLocationId().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocationId().orElse(null),
                TextUtils.isEmpty(reason)?"N":"Y",
                !TextUtils.isEmpty(reason)?reason:null,
                extra
        );
    }
}
