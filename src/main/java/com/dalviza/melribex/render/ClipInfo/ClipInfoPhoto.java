/*
 * Photo clip settings: a crop rectangle, a rotation, overlaid texts and a flip flag on top of
 * ClipInfo, plus a frame index and a GL texture id that are filled in later.
 */
package com.dalviza.melribex.render.ClipInfo;

import android.graphics.RectF;
import android.net.Uri;

import com.dalviza.melribex.api.creation.TextInfo;

import java.util.List;

public class ClipInfoPhoto extends ClipInfo {
    public final RectF cropRect;
    public int rotation;
    public int frameIndex;
    public final List<TextInfo> texts;
    public final boolean flipped;
    /**
     * The GL texture holding the photo, from FlipTexturePool.loadTexture, once it is loaded for
     * rendering; 0 before.
     */
    public int textureId;

    public ClipInfoPhoto(Uri srcUri, long srcOffset, long destOffset,
                         RectF cropRect, int rotation, List<TextInfo> texts, boolean flipped) {
        // Speed is fixed at 1.0f for every photo, because the constructor takes no speed argument.
        super(srcUri, srcOffset, destOffset, 1.0f);
        this.cropRect = cropRect;
        this.rotation = rotation;
        this.frameIndex = 0;
        this.texts = texts;
        this.flipped = flipped;
    }
}
