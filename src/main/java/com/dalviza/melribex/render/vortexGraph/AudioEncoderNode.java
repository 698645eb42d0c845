/*
 * Drives the shared audio encoder. A type 0 message drains encoder output until the encoder
 * reports end of stream. A type 1 message stops the codec, finishes the encoder's muxer track and
 * sends a progress message to each downstream queue. Any other type throws an AssertionError.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.util.Log;

import com.dalviza.melribex.render.FlipAudioEncoder;
import com.melribex.vortexgraph.QueueProcessorNode;

public class AudioEncoderNode extends QueueProcessorNode {
    private final FlipAudioEncoder encoder;

    private final int[] trackIndices;

    public AudioEncoderNode(int encodeStage, FlipAudioEncoder encoder, int... trackIndices) {
        super(encodeStage);
        this.trackIndices = trackIndices;
        this.encoder = encoder;
        // The encoder is configured once, when the node is built.
        encoder.configureEncoder();
        // The queue id also serves as the progress id in the progress messages.
        progressId = encodeStage;
    }

    @Override
    public final String getNodeName() {
        return "AudioEncoderNode";
    }

    private int progressId;


    @Override
    protected final void processInput(Object message) {
        AudioEncoderMessage msg = (AudioEncoderMessage) message;
        if (msg.type == 0) {
            while(!encoder.isEndOfStream()) {
                // A stop request leaves the drain loop early, and the track is not finished here.
                if (stopRequested.get()) return;
                encoder.drainOutput();
            }
            Log.i(tag, "end of stream reached");
        } else if (msg.type == 1) {
            if (encoder.codec != null) encoder.codec.stop();
            encoder.muxer.finishTrack(encoder.audioTrackIndex);
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new ProgressMessage(1,
                        progressId,
                        0L));
            }
        } else {
            throw new AssertionError("Unsupported message type sent to audio encoder node");
        }
    }
}
