package com.dalviza.melribex.render.ClipInfo;

import android.graphics.RectF;
import android.net.Uri;

import com.dalviza.melribex.api.creation.TextInfo;

import java.util.List;

/**
 * A video clip with crop, trim, rotation and text settings: rotation is the user's turn and
 * orientation the file's own rotation; mirrored flips it left to right. Only rotation and
 * orientation can change after construction; every other field is final.
 */
public class ClipInfoVideo extends ClipInfo {
    public final RectF cropRect;
    public final long trimStart;
    public int rotation;
    public final List<TextInfo> texts;
    public int orientation;
    public final boolean mirrored;

    public ClipInfoVideo(Uri srcUri, long srcOffset, long destOffset, float speed,
                         RectF cropRect, long trimStart, int rotation, int orientation,
                         List<TextInfo> texts, boolean mirrored) {
        super(srcUri, srcOffset, destOffset, speed);
        this.cropRect = cropRect;
        this.trimStart = trimStart;
        this.rotation = rotation;
        this.texts = texts;
        this.orientation = orientation;
        this.mirrored = mirrored;
    }
}
