/*
 * Lets a metrics event carry optional tracking globals; setTrackingGlobals turns null into empty
 * and returns the event so send can be chained.
 */
package com.dalviza.melribex.metrics;

import com.annimon.stream.Optional;

public abstract class AbstractLocationMetricsEvent extends AbstractMetricsEvent {

    public Optional<TrackingGlobals> trackingGlobals = Optional.empty();

    public final AbstractLocationMetricsEvent setTrackingGlobals(final TrackingGlobals trackingGlobals) {
        this.trackingGlobals = Optional.ofNullable(trackingGlobals);
        return this;
    }
}
