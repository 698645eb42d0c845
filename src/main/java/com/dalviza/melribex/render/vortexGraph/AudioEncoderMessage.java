/*
 * Message to the audio encoder node that carries only its type code.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.melribex.vortexgraph.Message;

public class AudioEncoderMessage extends Message {
    public AudioEncoderMessage(int endOfStream) {
        super(endOfStream);
    }
}
