/*
 * Reverses a clip's audio. Each incoming buffer is reversed frame by frame and held, and when the
 * end marker arrives the held buffers go out newest first, followed by the end marker. Clips with
 * the enabled flag are passed on at once, ahead of any held audio.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

public class AudioReverseNode extends QueueProcessorNode {
    /**
     * Newest buffer at the head, so iterating it yields the whole stream in reverse.
     */
    private Deque<AudioMixerMessage> buffered = new ArrayDeque<>();
    private int[] outputTracks;
    /**
     * Scratch array reused across buffers and regrown to twice the needed size when too small.
     */
    private int[] samples = new int[0];

    protected AudioReverseNode(int... outputTracks) {
        super(0);
        this.outputTracks = outputTracks;
    }

    @Override
    protected final void processInput(Object whatever) {
        AudioMixerMessage msg = (AudioMixerMessage) whatever;

        if (msg.type == 3) {
            for (AudioMixerMessage msg1 : buffered) {
                for (int oq : outputTracks) {
                    offerToQueue(oq, msg1);
                }
            }
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage());
            }
            buffered.clear();
            return;
        } else if (msg.type == 1) {
            return;
        }

        ClipInfoAudio clipInfo = msg.clipInfo;
        if (clipInfo.enabled) {
            for (int inq : outputTracks) {
                offerToQueue(inq, new AudioMixerMessage(clipInfo));
            }
            return;
        }

        // Each int is one 16-bit stereo frame, so frames reverse while left and right stay paired,
        // e.g. frames A B C become C B A.
        IntBuffer input = msg.buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
        int samplesRemaining = input.remaining();
        if (samples.length < samplesRemaining) {
            samples = new int[samplesRemaining*2];
        }
        input.get(samples, 0, samplesRemaining);
        ByteBuffer outputBuf = ByteBuffer.allocate(samplesRemaining*4);
        IntBuffer output = outputBuf.order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int sample = samplesRemaining - 1; sample >= 0; --sample) {
            output.put(samples[sample]);
        }

        msg = new AudioMixerMessage(0, clipInfo, outputBuf);
        buffered.addFirst(msg);
    }

    @Override
    public final String getNodeName() {
        return "AudioReverseNode";
    }
}
