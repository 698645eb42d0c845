/*
 * Cuts a rect out of the bitmap handed in by the BmPipeline chain and returns it as a new bitmap
 * the size of the rect.
 */
package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalviza.melribex.bmpipeline.BmPipeline;

/**
 * Cuts a rect, in pixels of the picture, out of it; the part of the rect outside the picture is
 * dropped.
 */
public class CropOperation implements BmPipeline.ModifyOperation {

    private RectF cropRect;

    public CropOperation(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public final String describe() {
        return "Crop(" + this.cropRect + ")";
    }

    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        final Rect source = new Rect();
        // round takes each edge to the nearest integer, e.g. (10.4, 20.6, 110.5, 220.2) becomes
        // (10, 21, 111, 220).
        cropRect.round(source);
        // intersect clips the rect to the bitmap and returns false when they don't overlap; then,
        // or if nothing is left, the input comes back unchanged and the pipeline does not recycle
        // it.
        if (!source.intersect(0, 0, bm.getWidth(), bm.getHeight()) || source.isEmpty()) {
            return bm;
        }
        // The config falls back to ARGB_8888 when the bitmap's config is null.
        final Bitmap result = Bitmap.createBitmap(source.width(), source.height(),
                bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bm, source, new Rect(0, 0, source.width(), source.height()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
