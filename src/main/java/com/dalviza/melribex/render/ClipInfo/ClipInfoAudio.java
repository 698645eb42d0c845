/*
 * Audio clip settings: adds a fixed audio offset and a changeable enabled flag to the source URI,
 * offsets and speed that are passed up to ClipInfo.
 */
package com.dalviza.melribex.render.ClipInfo;

import android.net.Uri;

public class ClipInfoAudio extends ClipInfo {
    public final long audioOffset;
    public boolean enabled;
    public ClipInfoAudio(Uri srcUri, long srcOffset, long destOffset, float speed,
                         long audioOffset, boolean enabled) {
        super(srcUri, srcOffset, destOffset, speed);
        this.audioOffset = audioOffset;
        this.enabled = enabled;
    }
}
