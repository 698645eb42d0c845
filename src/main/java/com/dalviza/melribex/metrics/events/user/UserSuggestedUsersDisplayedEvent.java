/*
 * Reports "Suggested Users Displayed" with the count of suggested users shown; suggestedCount is
 * an int, so an unset field sends 0.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserSuggestedUsersDisplayedEvent extends AbstractMetricsEvent {

    public int suggestedCount;

    @Override
    protected final void sendEvent() {
        trackAmplitudeArgs("Suggested Users Displayed", "Number of Suggested Users Shown", suggestedCount);
        trackAppboyArgs("Suggested Users Displayed", "Number of Suggested Users Shown", suggestedCount);
    }
}
