package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexCreationTextEvent extends AbstractMetricsEvent {

    public String fontName;

    @Override
    protected final void report() {
        // Value is always 1, so each report counts one tap of fontName.
        MetricsClient.sendEvent("Creation", "FontTapped", fontName, (Integer) 1, new CustomDimension[0]);
    }
}
