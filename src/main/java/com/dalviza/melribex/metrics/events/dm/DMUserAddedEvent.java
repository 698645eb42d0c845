/*
 * Sends "DM Room User Added" with the added-user count to both Amplitude and Appboy, but only for
 * a nonzero count.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMUserAddedEvent extends AbstractMetricsEvent {
    public int usersAddedCount;

    @Override
    protected final void sendEvent() {
        // A count of 0, which is also the default, sends nothing at all. Negative counts are still
        // sent.
        if (usersAddedCount != 0) {
            trackAmplitudeArgs("DM Room User Added",
                    "Users Added Count", usersAddedCount);
            trackAppboyArgs("DM Room User Added",
                    "Users Added Count", usersAddedCount);
        }
    }
}
