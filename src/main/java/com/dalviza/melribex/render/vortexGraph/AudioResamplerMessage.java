/*
 * Carries one decoded audio buffer into AudioResamplerNode together with its clip info,
 * BufferInfo, sample rate and channel count.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.Message;

import java.nio.ByteBuffer;

public class AudioResamplerMessage extends Message {
    public final ClipInfoAudio clipInfo;
    public final int sampleRate;
    public final int channelCount;
    public final ByteBuffer buffer;
    public final MediaCodec.BufferInfo bufferInfo;

    /**
     * Type 3 end marker; clip info, buffers, rate and channel count are all null or 0.
     */
    public AudioResamplerMessage() {
        this(3, null, null, null, 0, 0);
    }

    /**
     * Type 0 message holding only clip info, with no audio buffer.
     */
    public AudioResamplerMessage(ClipInfoAudio clipInfoAudio) {
        this(0, clipInfoAudio, null, null, 0, 0);
    }

    public AudioResamplerMessage(int type, ClipInfoAudio clipInfo, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int sampleRate, int channelCount) {
        super(type);
        this.clipInfo = clipInfo;
        this.buffer = buffer;
        this.bufferInfo = bufferInfo;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }
}
