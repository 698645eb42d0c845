package com.dalviza.melribex.render.ClipInfo;

import android.graphics.RectF;
import android.net.Uri;

import com.dalviza.melribex.api.creation.TextInfo;

import java.util.List;

/**
 * A video clip with crop, trim, filter and text settings. Only rotation and filterIndex can change
 * after construction; every other field is final.
 */
public class ClipInfoVideo extends ClipInfo {
    public final RectF cropRect;
    public final long trimStart;
    public int rotation;
    public final List<TextInfo> texts;
    public int filterIndex;
    public final boolean muted;

    public ClipInfoVideo(Uri srcUri, long srcOffset, long destOffset, float speed,
                         RectF cropRect, long trimStart, int rotation, int filterIndex,
                         List<TextInfo> texts, boolean muted) {
        super(srcUri, srcOffset, destOffset, speed);
        this.cropRect = cropRect;
        this.trimStart = trimStart;
        this.rotation = rotation;
        this.texts = texts;
        this.filterIndex = filterIndex;
        this.muted = muted;
    }
}
