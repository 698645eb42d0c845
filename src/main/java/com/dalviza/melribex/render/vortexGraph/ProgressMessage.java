package com.dalviza.melribex.render.vortexGraph;

import com.melribex.vortexgraph.Message;

/**
 * Progress of one output track, sent to the progress node: type 0 reports that the track has been
 * written up to timeUs, type 1 that the track is finished (timeUs is then 0).
 */
public class ProgressMessage extends Message {
    public final int trackIndex;
    public final long timeUs;

    public ProgressMessage(int type, int trackIndex, long timeUs) {
        super(type);
        this.trackIndex = trackIndex;
        this.timeUs = timeUs;
    }
}
