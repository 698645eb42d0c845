/*
 * Message to the audio extractor and copy nodes: a type code and a clip, which neither node reads
 * for type 1 messages.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.Message;

public class AudioExtractorMessage extends Message {
    public final ClipInfoAudio clipInfo;
    public AudioExtractorMessage(int type, ClipInfoAudio clipInfo) {
        super(type);
        this.clipInfo = clipInfo;
    }
}
