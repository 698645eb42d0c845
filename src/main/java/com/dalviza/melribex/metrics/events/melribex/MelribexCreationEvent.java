package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexCreationEvent extends AbstractMetricsEvent {

    @Override
    protected final void sendEvent() {
        // Takes no input, so every instance sends the same Creation/ResumeMelribex/Yes event with
        // no value.
        Tracking.trackGaEvent("Creation", "ResumeMelribex", "Yes", null, new CustomDimension[0]);
    }
}
