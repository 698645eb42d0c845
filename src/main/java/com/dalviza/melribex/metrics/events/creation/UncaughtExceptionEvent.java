/*
 * Reports an "Uncaught Exception" event through track, with no details of the exception.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UncaughtExceptionEvent extends AbstractMetricsEvent
{
    @Override
    protected final void sendEvent() {
        track("Uncaught Exception");
    }


}
