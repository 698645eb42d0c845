/*
 * Reports "Logout Success" through track with no properties attached.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserLogoutEvent extends AbstractMetricsEvent {
    @Override
    public final void sendEvent() {
        track("Logout Success");
    }
}
