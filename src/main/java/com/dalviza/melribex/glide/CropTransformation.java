/*
 * Cuts a fractional region out of a bitmap and stretches it to exactly the requested output size.
 * The crop rectangle also forms the cache id.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropTransformation extends GlideV3BitmapTransformation {

    private RectF cropRect;

    public CropTransformation(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig can return null, so ARGB_8888 is the fallback for both the pooled and the
        // newly created bitmap.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap outputBitmap = pool.get(outWidth, outHeight, config);

        if (outputBitmap == null) {
            outputBitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        Canvas canvas = new Canvas(outputBitmap);

        Rect srcRect = new Rect();

        // Fractions scale to source pixels: cropRect (0, 0, 0.5, 1) on 400x300 gives (0, 0, 200,
        // 300). That region is then scaled into outWidth by outHeight without keeping its aspect
        // ratio.
        srcRect.left = (int) (cropRect.left * toTransform.getWidth());
        srcRect.top = (int) (cropRect.top * toTransform.getHeight());
        srcRect.right = (int) (cropRect.right * toTransform.getWidth());
        srcRect.bottom = (int) (cropRect.bottom * toTransform.getHeight());

        RectF dstRect = new RectF(0, 0, outputBitmap.getWidth(), outputBitmap.getHeight());

        canvas.drawBitmap(toTransform, srcRect, dstRect, null);

        return outputBitmap;
    }

    @Override
    public final String getTransformationId() {
        // Built from RectF.toString, so two crops with equal coordinates share cached results.
        return CropTransformation.class.getSimpleName()+ cropRect;
    }
}
