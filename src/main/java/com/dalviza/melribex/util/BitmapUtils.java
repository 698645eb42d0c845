package com.dalviza.melribex.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Small bitmap helpers.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The largest centred square of a width x height image, in coordinates relative to the image
     * (0..1 on both axes). For example 400x200 gives (0.25, 0, 0.75, 1).
     */
    public static RectF centerCropRect(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        if (width > height) {
            float inset = (1f - (float) height / width) / 2f;
            return new RectF(inset, 0, 1f - inset, 1);
        } else {
            float inset = (1f - (float) width / height) / 2f;
            return new RectF(0, inset, 1, 1f - inset);
        }
    }
}
