/*
 * Message to the audio mixer with a type code, a clip and an audio buffer. The no-argument form
 * makes a type 3 message with neither; the clip-only form makes a type 0 message without a buffer.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.Message;

import java.nio.ByteBuffer;

public class AudioMixerMessage extends Message {
    public final ByteBuffer buffer;
    public final ClipInfoAudio clipInfo;

    public AudioMixerMessage(int type, ClipInfoAudio clipInfo, ByteBuffer buffer) {
        super(type);
        this.clipInfo = clipInfo;
        this.buffer = buffer;
    }

    public AudioMixerMessage() {
        this(3, null, null);
    }

    public AudioMixerMessage(ClipInfoAudio clipInfo) {
        this(0, clipInfo, null);
    }
}
