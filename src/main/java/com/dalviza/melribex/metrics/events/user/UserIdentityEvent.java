/*
 * Sets the same userId as the identity in Amplitude, Appboy and Branch; Appboy needs the
 * application context, taken from MelribexApplication. Nothing is tracked as an event.
 */
package com.dalviza.melribex.metrics.events.user;

import com.amplitude.api.Amplitude;
import com.appboy.Appboy;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.navigation.BranchIO;

public class UserIdentityEvent extends AbstractMetricsEvent {

    public String userId;

    @Override
    protected final void sendEvent() {
        Amplitude.getInstance().setUserId(userId);
        Appboy.getInstance(MelribexApplication.getAppContext()).changeUser(userId);
        BranchIO.setIdentity(userId);
    }
}
