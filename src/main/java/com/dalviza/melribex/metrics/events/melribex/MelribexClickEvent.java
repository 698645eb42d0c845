package com.dalviza.melribex.metrics.events.melribex;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexClickEvent extends AbstractMetricsEvent {
    public String clickSource;
    public String melribexId;
    public String extraParam;

    @Override
    protected final void sendEvent() {

        // Order: current location, sub-location, previous location, current tab, then the current
        // and previous location ids. A null or empty extraParam sends "N" and null; any other
        // value sends "Y" and the value itself.
        TTEventUtils.getInstance().events().melribexClick(
                MetricsGlobals.getCurrentGlobals().getLocation().c(null),
                MetricsGlobals.getCurrentGlobals().getSubLocation().c(null),
                MetricsGlobals.getPreviousGlobals().getLocation().c(null),
                MetricsGlobals.getCurrentGlobals().getTab().c(null),
                MetricsGlobals.getCurrentGlobals().getLocationId().c(null),
                MetricsGlobals.getPreviousGlobals().getLocationId().c(null),
                melribexId,
                TextUtils.isEmpty(extraParam) ? "N" : "Y",
                TextUtils.isEmpty(extraParam) ? null : extraParam,
                clickSource
        );
    }
}
