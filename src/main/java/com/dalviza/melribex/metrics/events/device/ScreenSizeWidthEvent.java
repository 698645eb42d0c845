/*
 * Sends the screen size and smallest width through trackAll as two string properties of "Screen
 * Size Width".
 */
package com.dalviza.melribex.metrics.events.device;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class ScreenSizeWidthEvent extends AbstractMetricsEvent {
    public String screenSize;
    public String smallestWidth;

    @Override
    protected final void sendEvent() {
        trackAll(
                "Screen Size Width",
                "Screen Size", screenSize,
                "Smallest Width", smallestWidth
        );
    }
}
