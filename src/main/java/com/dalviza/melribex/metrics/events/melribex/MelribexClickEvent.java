/*
 * Reports a post click to TTEventUtils with current and previous location context, tab, location
 * ids, the post id, click source and an optional extra parameter.
 */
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

        // Each absent global value is passed as null. A null or empty extraParam sends "N" and
        // null; any other value sends "Y" and the text. For example, "abc" yields "Y","abc".
        TTEventUtils.getInstance().events().melribexClick(
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                MetricsGlobals.getCurrentGlobals().getTab().orElse(null),
                MetricsGlobals.getCurrentGlobals().getLocationId().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocationId().orElse(null),
                melribexId,
                TextUtils.isEmpty(extraParam) ? "N" : "Y",
                TextUtils.isEmpty(extraParam) ? null : extraParam,
                clickSource
        );
    }
}
