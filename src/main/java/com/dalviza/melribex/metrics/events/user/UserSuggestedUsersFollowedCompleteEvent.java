/*
 * Reports "Suggested Users Complete" with how many suggested users were followed; followedCount is
 * a primitive int that defaults to 0 when never assigned.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserSuggestedUsersFollowedCompleteEvent extends AbstractMetricsEvent {
    public int followedCount;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Suggested Users Complete", "Number of Suggested Users Followed", followedCount);
        trackAppboyArgs("Suggested Users Complete", "Number of Suggested Users Followed", followedCount);
    }
}
