package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class FastForwardOrBackwardEvent extends AbstractMetricsEvent {
    public Melribex melribex;
    public String position;

    @Override
    protected final void sendEvent() {
        // melribex must be non-null, since its id, source and recommendation request id are read
        // here; position goes last.
        TTEventUtils.getInstance().events().fastForward(
                melribex.getId(),
                melribex.getSource(),
                MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                melribex.getRecommendationRequestId(),
                position
        );
    }
}
