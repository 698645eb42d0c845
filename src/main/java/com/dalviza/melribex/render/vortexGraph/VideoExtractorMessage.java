/*
 * Asks the extractor node to open and feed one clip, while type 1 instead forwards an end-of-input
 * message.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.melribex.vortexgraph.Message;

public class VideoExtractorMessage extends Message {
    public final ClipInfoVideo clip;

    public VideoExtractorMessage(int type, ClipInfoVideo clip) {
        super(type);
        this.clip = clip;
    }
}
