/*
 * Reports three yes/no facts about the finished caption step to both the Amplitude and Appboy
 * calls: whether there is a caption, a custom cover, and display on the profile. Each is false
 * unless set.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class EnterCaptionCompletedEvent extends AbstractMetricsEvent {

    private final String eventName = "Enter Caption Completed";
    public boolean caption;
    public boolean customCover;
    public boolean showOnProfile;

    public EnterCaptionCompletedEvent () {
    }

    @Override
    protected final void sendEvent () {
        trackAmplitudeArgs(eventName, "Caption", caption, "Custom Cover", customCover, "Show on Profile", showOnProfile);
        trackAppboyArgs(eventName, "Caption", caption, "Custom Cover", customCover, "Show on Profile", showOnProfile);
    }
}
