/*
 * Scales a bitmap into a new one of exactly width x height, stretching it when the shape differs;
 * BmPipeline uses it from fitToLimits.
 */
package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalviza.melribex.bmpipeline.BmPipeline;

/**
 * Scales the picture to exactly width x height.
 */
public class ResizeOperation implements BmPipeline.ModifyOperation {

    private int width, height;

    public ResizeOperation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final String describe() {
        return "Resize(" + this.width + "x" + this.height + ")";
    }

    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        final Bitmap result = Bitmap.createBitmap(width, height, bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole bitmap into the destination, and the filter flag
        // smooths the scaling.
        new Canvas(result).drawBitmap(bm, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
