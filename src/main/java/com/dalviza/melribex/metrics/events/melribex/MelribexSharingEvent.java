/*
 * Reports a profile share through shareProfile, with the current and previous screen locations and
 * the profile user id. This happens only when shareType equals "ShareProfile"; any other value,
 * including null, sends nothing.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexSharingEvent extends AbstractMetricsEvent {
    public String shareType;
    public String profileUserId;

    @Override
    public final void sendEvent() {
        if ("ShareProfile".equals(shareType)) {
            TTEventUtils.getInstance().events().shareProfile(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null), null, MetricsGlobals.getPreviousGlobals().getLocation().orElse(null), profileUserId);
        }

    }
}
