/*
 * Stores the push token as the user property "GCM" through MetricsGlobals instead of tracking a
 * named event, then calls Prefs.getUser.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.util.Prefs;

public class UserPushRegistrationEvent extends AbstractMetricsEvent {
    public String token;

    @Override
    protected final void sendEvent() {
        MetricsGlobals.trackUserProperty("GCM", token);
        Prefs.getUser();
    }
}
