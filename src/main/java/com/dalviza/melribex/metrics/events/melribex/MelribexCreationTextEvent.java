/*
 * Reports a font tap under category Creation and action FontTapped, with the public fontName field
 * as the label.
 */
package com.dalviza.melribex.metrics.events.melribex;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.metrics.MetricsClient;

public class MelribexCreationTextEvent extends AbstractMetricsEvent {

    public String fontName;

    @Override
    protected final void sendEvent() {
        // The value is fixed at 1, so each sent event counts a single tap.
        Tracking.trackGaEvent("Creation", "FontTapped", fontName, (Integer) 1, new CustomDimension[0]);
    }
}
