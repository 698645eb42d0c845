package com.dalviza.melribex.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.Locale;

/**
 * Scales the picture to exactly width x height, whatever size the request asks for.
 */
public class ScaleTransformation extends GlideV3BitmapTransformation {
    private final int width;
    private final int height;

    public ScaleTransformation(Context context, int width, int height) {
        super((byte) 0);
        this.width = width;
        this.height = height;
    }

    @Override
    protected final Bitmap transform(BitmapPool bitmapPool, Bitmap source, int outWidth, int outHeight) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    @Override
    public final String getTransformationId() {
        // Each size gets its own cache key, e.g. "ScaleTransformation640x480".
        return String.format(Locale.US, "ScaleTransformation%dx%d", width, height);
    }
}
