/*
 * Reports a follow or an unfollow depending on the flag set through setFollowTarget. A follow goes
 * to Amplitude, Appboy and TTEventUtils with screen context read from MetricsGlobals; an unfollow
 * goes only to TTEventUtils. Callers set the public fields and call setFollowTarget before
 * sendEvent, or the target id is null.
 */
package com.dalviza.melribex.metrics.events.user;

import android.text.TextUtils;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

public class UserFollowEvent extends AbstractMetricsEvent {
    /**
     * Defaults to follow, so an event without setFollowTarget takes the follow branch.
     */
    private boolean follow = true;
    private String targetUserId;

    public String userId;
    public String privacyState;
    public String referrer;
    public String extra;

    @Override
    public final void sendEvent() {
        if (follow) {
            trackAmplitudeArgs("Follow", "TargetUserId", targetUserId, "Privacy State", privacyState);
            trackAppboyArgs("Follow", "TargetUserId", targetUserId, "Privacy State", privacyState);
            
            // Tab, location and sub-location come from the current globals and the previous
            // location from the previous globals, each null when absent; the referrer flag is "N"
            // for a null or empty referrer and "Y" otherwise.
            TTEventUtils.getInstance().events().followEvent(targetUserId,
                                                            userId,
                                                            MetricsGlobals.getCurrentGlobals().getTab().orElse(null),
                                                            MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                                                            MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null),
                                                            MetricsGlobals.getPreviousGlobals().getLocation().orElse(null),
                                                            TextUtils.isEmpty(referrer) ? "N" : "Y",
                                                            referrer,
                                                            extra);
        } else {
            // Unlike a follow, userId, referrer and extra are not sent here.
            TTEventUtils.getInstance().events().unfollowEvent(targetUserId,
                                                              MetricsGlobals.getCurrentGlobals().getTab().orElse(null),
                                                              MetricsGlobals.getCurrentGlobals().getLocation().orElse(null),
                                                              MetricsGlobals.getCurrentGlobals().getSubLocation().orElse(null),
                                                              MetricsGlobals.getPreviousGlobals().getLocation().orElse(null));
        }
    }

    public final UserFollowEvent setFollowTarget(String targetUserId, boolean follow) {
        this.follow = follow;
        this.targetUserId = targetUserId;
        return this;
    }
}
