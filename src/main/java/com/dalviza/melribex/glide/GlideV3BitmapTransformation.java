package com.dalviza.melribex.glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Bitmap transformation whose disk cache key is built from a transformation id string.
 */
public abstract class GlideV3BitmapTransformation extends BitmapTransformation {

    public GlideV3BitmapTransformation() {}

    public GlideV3BitmapTransformation(byte marker) {
        super();
    }

    public GlideV3BitmapTransformation(char marker) {
        super();
    }

    /**
     * Returns a unique string that will distinctly identify this transformation and its configuration.
     */
    public abstract String getTransformationId();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key is only the id string's bytes. Two instances with equal ids share cached
        // output, so the id must include every setting that changes the result.
        messageDigest.update(getTransformationId().getBytes(CHARSET));
    }
}
