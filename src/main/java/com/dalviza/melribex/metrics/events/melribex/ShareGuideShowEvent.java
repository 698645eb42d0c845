/*
 * Reports that the share guide was shown, sending the current location, the fixed "guide_share"
 * value, item ID, share target and detail. Null fields are passed on as they are.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class ShareGuideShowEvent extends AbstractMetricsEvent {

    public String shareTarget;
    public String itemId;
    public String detail;

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().shareGuideShow(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                "guide_share",
                itemId,
                shareTarget,
                detail
        );
    }
}
