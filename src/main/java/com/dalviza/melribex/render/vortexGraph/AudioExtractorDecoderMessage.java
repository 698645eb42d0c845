/*
 * Carries an audio clip together with a message code, so the receiver of the message gets the clip
 * through the public audio field.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.melribex.vortexgraph.Message;

public class AudioExtractorDecoderMessage extends Message {
    public final ClipInfoAudio audio;

    public AudioExtractorDecoderMessage(int what, ClipInfoAudio audio) {
        super(what);
        this.audio = audio;
    }
}
