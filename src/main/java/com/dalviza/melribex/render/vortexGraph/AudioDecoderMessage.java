/*
 * Message to the audio decoder node: a type code and the clip to decode, which the extractor node
 * sets to null in type 1 messages.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.Message;

public class AudioDecoderMessage extends Message {
    public final ClipInfoAudio clipInfo;
    public AudioDecoderMessage(int type, ClipInfoAudio clipInfo) {
        super(type);
        this.clipInfo = clipInfo;
    }
}
