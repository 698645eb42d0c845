/*
 * Reports "Facebook Soft Prompt Seen" through track with no properties; the event has no state.
 */
package com.dalviza.melribex.metrics.events.user;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class UserFBSoftPromptSeenEvent extends AbstractMetricsEvent {
    @Override
    public final void sendEvent() {
        track("Facebook Soft Prompt Seen");
    }
}
