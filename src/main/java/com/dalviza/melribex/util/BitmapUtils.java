/*
 * Recycles a bitmap at most once, passing over null or already recycled ones.
 */
package com.dalviza.melribex.util;

import android.graphics.Bitmap;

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

}
