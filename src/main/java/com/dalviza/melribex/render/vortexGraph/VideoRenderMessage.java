/*
 * Carries one render request with exactly one payload: a video clip with its interval, a photo, or
 * a list of effect values. All payload constructors use type 0. The no-argument constructor builds
 * an empty type-3 message, which VideoDecoderNode sends after a clip's last frame.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.ClipInfo.ClipInfoPhoto;
import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.melribex.vortexgraph.Message;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class VideoRenderMessage extends Message {
    public final ClipInfoPhoto photo;
    public final ClipInfoVideo video;
    public final long startTime;
    public final long endTime;
    public final ArrayList<Float> effectValues;

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public VideoRenderMessage(ClipInfoVideo video, long startTime, long endTime) {
        super(0);
        this.video = video;
        this.startTime = startTime;
        this.endTime = endTime;
        this.photo = null;
        this.effectValues = null;
    }

    /**
     * The end is derived from the photo. For example, startTime 2000 and duration 3000 give
     * endTime 5000.
     */
    public VideoRenderMessage(ClipInfoPhoto photo) {
        super(0);
        this.video = null;
        this.photo = photo;
        this.startTime = photo.startTime;
        this.endTime = photo.startTime + photo.duration;
        this.effectValues = null;
    }

    /**
     * Stores the given list itself, with no clip and zero times.
     */
    public VideoRenderMessage(ArrayList<Float> arr) {
        super(0);

        this.photo = null;
        this.video = null;
        this.startTime = 0;
        this.endTime = 0;

        this.effectValues = arr;
    }

    public VideoRenderMessage() {
        super(3);

        this.photo = null;
        this.video = null;
        this.startTime = 0;
        this.endTime = 0;
        this.effectValues = null;
    }
}
