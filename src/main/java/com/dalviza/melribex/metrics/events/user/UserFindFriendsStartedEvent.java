/*
 * Reports "Find Friends Started" with the caller-set prompt under "Find Friends Prompt", sent
 * identically to both tracking helpers.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFindFriendsStartedEvent extends AbstractMetricsEvent {
    public String prompt;

    @Override
    public final void sendEvent() {
        trackAmplitudeArgs("Find Friends Started", "Find Friends Prompt", prompt);
        trackAppboyArgs("Find Friends Started", "Find Friends Prompt", prompt);
    }
}
