package com.dalviza.melribex.render.ClipInfo;

import android.net.Uri;

/**
 * One clip placed on the render timeline: where its media comes from, where it starts on the
 * timeline, how long it lasts there, and the playback rate its source is read at. Times are in the
 * unit of the playbook that builds the clips.
 */
public class ClipInfo {
    public final Uri uri;
    public final long startTime;
    public final long duration;
    public final float speed;

    public ClipInfo(Uri uri, long startTime, long duration, float speed) {
        this.uri = uri;
        this.startTime = startTime;
        this.duration = duration;
        this.speed = speed;
    }
}
