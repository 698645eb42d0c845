package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexCreationEvent extends AbstractMetricsEvent {

    @Override
    protected final void report() {
        // Takes no input, so every instance sends the same Creation/ResumeMelribex/Yes event with
        // no value.
        MetricsClient.sendEvent("Creation", "ResumeMelribex", "Yes", null, new CustomDimension[0]);
    }
}
