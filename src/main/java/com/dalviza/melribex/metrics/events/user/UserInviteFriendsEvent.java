/*
 * Posts an "InviteFriends" event through the two-argument Tracking.trackGaEvent overload, using
 * the caller-set inviteSource as its action.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsClient;

public class UserInviteFriendsEvent extends AbstractMetricsEvent {
    public String inviteSource;

    @Override
    protected final void sendEvent() {
        Tracking.trackGaEvent("InviteFriends", this.inviteSource);
    }
}
