/*
 * Reports how long a cover image took to load. Duration and uri always go to trackAmplitudeArgs.
 * The coverLatency call, which also carries the current location, is made only when coverUrl is
 * non-empty.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class MelribexLoadCoverDurationEvent extends AbstractMetricsEvent {
    public long duration;
    public String uri;
    @Nullable
    public String coverUrl;
    @Nullable
    public String cdnName;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs(
                "Load Cover Duration",
                "Duration", this.duration,
                "Uri", this.uri
        );

        if (!TextUtils.isEmpty(coverUrl)) {
            // coverUrl fills both URL arguments, and cdnName may be null.
            TTEventUtils.getInstance().events().coverLatency(duration,
                    "network", coverUrl, coverUrl, MetricsGlobals.getCurrentGlobals().getLocation().orElse(null), cdnName);
        }
    }
}
