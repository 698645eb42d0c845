/*
 * Time-stretches a clip's audio by its speed and offers each stretched buffer to every output
 * queue. An AudioStretcher is built lazily from the first audio buffer's clip speed and dropped at
 * each end marker, so the next clip gets a fresh one. Type 1 is ignored, and clips with the
 * enabled flag are passed on as clip-info-only messages.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.ByteBuffer;

public class AudioStretchNode extends QueueProcessorNode {
    private AudioStretcher stretcher;
    private final int[] outputTracks;
    private final boolean stretchEnabled;

    public AudioStretchNode(int... outTracks) {
        super(8);
        stretchEnabled = true;
        outputTracks = outTracks;
    }

    @Override
    protected final void processInput(Object o) {
        AudioMixerMessage inputMessage = (AudioMixerMessage) o;

        if (inputMessage.type == 3) {
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage());
            }
            stretcher = null;
            return;
        } else if (inputMessage.type == 1) {
            return;
        }

        ClipInfoAudio clipInfo = inputMessage.clipInfo;
        if (clipInfo.enabled) {
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage(clipInfo));
            }
            return;
        }

        if (null == stretcher) {
            stretcher = new AudioStretcher(clipInfo.speed);
        }
        stretcher.inputBuffers.add(inputMessage.buffer.asShortBuffer());
        new StringBuilder("Appended buffer.  New buffer count ").append(stretcher.inputBuffers.size());

        // Forwards every buffer the stretcher can produce now; drainOutput returning null ends the
        // loop until more input arrives.
        for (ByteBuffer outputBuffer = stretcher.drainOutput(); null != outputBuffer; outputBuffer = stretcher.drainOutput()) {
            for (int i : outputTracks) {
                offerToQueue(i, new AudioMixerMessage(0, inputMessage.clipInfo, outputBuffer));
            }
        }
    }

    @Override
    public final String getNodeName() {
        return "AudioStretchNode";
    }
}
