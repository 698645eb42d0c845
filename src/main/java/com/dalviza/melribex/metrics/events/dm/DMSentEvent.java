/*
 * Sends "DM Sent" to Amplitude and then to Appboy, each with the same two properties: the DM type
 * and the group member count.
 */
package com.dalviza.melribex.metrics.events.dm;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class DMSentEvent extends AbstractMetricsEvent {
    public String roomId;
    public String dmType;
    public int groupMemberCount;
    @Override
    protected final void sendEvent() {
        // roomId is set on the event but is not among the properties passed here.
        trackAmplitudeArgs("DM Sent",
                "DM Type Sent", dmType,
                "Group Member Count", groupMemberCount);
        trackAppboyArgs("DM Sent",
                "DM Type Sent", dmType,
                "Group Member Count", groupMemberCount);
    }
}
