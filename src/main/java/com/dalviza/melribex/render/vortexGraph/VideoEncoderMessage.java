/*
 * Asks the encoder node to drain one sample stamped with timeUs, or, with type 1, to finish the
 * track. Exactly one of photo and video is set, and the photo constructor always uses type 0.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoPhoto;
import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.melribex.vortexgraph.Message;

public class VideoEncoderMessage extends Message {
    public final ClipInfoPhoto photo;
    public final ClipInfoVideo video;
    public final long timeUs;

    public VideoEncoderMessage(ClipInfoPhoto photo, long timeUs) {
        super(0);
        this.photo = photo;
        this.video = null;
        this.timeUs = timeUs;
    }

    public VideoEncoderMessage(int type, ClipInfoVideo video, long timeUs) {
        super(type);
        this.photo = null;
        this.video = video;
        this.timeUs = timeUs;
    }
}
