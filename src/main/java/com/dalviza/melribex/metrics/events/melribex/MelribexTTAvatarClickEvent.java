/*
 * Reports an avatar click to the TT event tracker, passing the current screen location from
 * MetricsGlobals, or null when none is set.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexTTAvatarClickEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        TTEventUtils.getInstance().events().avatarClick(MetricsGlobals.getCurrentGlobals().getLocation().orElse(null));
    }
}
