/*
 * Carries one clip from the extractor node to the decoder node. Type 1 with a null clip marks end
 * of input, and startUs and endUs are always zero.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.melribex.vortexgraph.Message;

public class VideoDecoderMessage extends Message {
    public final ClipInfoVideo clip;
    public final long startUs;
    public final long endUs;
    public final boolean endOfStream;

    public VideoDecoderMessage(int type, ClipInfoVideo clip, boolean endOfStream) {
        super(type);
        this.clip = clip;
        this.startUs = 0;
        this.endUs = 0;
        this.endOfStream = endOfStream;
    }
}
