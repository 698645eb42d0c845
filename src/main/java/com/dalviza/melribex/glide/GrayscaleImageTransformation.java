/*
 * Turns a bitmap gray by drawing it with a zero-saturation colour matrix onto a pooled bitmap of
 * the source's size. The result keeps that size whatever outWidth and outHeight ask for.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Draws the bitmap without color saturation, keeping its size and alpha.
 */
public class GrayscaleImageTransformation extends GlideV3BitmapTransformation {

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap sourceBitmap, int outWidth, int outHeight) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // A bitmap whose format is not one of the public configs reports null, so ARGB_8888 is
        // used for it.
        Bitmap.Config config = sourceBitmap.getConfig() != null ? sourceBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap destBitmap = pool.get(width, height, config);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 gives all three colour channels the pixel's luminance and leaves alpha as
        // it is.
        colorMatrix.setSaturation(0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // Detaches the canvas from the bitmap before it is returned.
        canvas.setBitmap(null);
        return destBitmap;
    }

    @Override
    public final String getTransformationId() {
        // Every instance returns the same id, since the transformation takes no parameters.
        return GrayscaleImageTransformation.class.getSimpleName();
    }
}
