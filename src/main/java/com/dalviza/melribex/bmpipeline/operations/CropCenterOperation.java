package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalviza.melribex.bmpipeline.BmPipeline;

/**
 * Takes no parameters, so its description is a fixed string. Cuts the largest square out of the
 * centre of the picture.
 */
public class CropCenterOperation implements BmPipeline.ModifyOperation {

    @Override
    public final String describe() {
        return "CropCenterOperation()";
    }

    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        final int side = Math.min(bm.getWidth(), bm.getHeight());
        final int left = (bm.getWidth() - side) / 2;
        final int top = (bm.getHeight() - side) / 2;
        final Bitmap result = Bitmap.createBitmap(side, side, bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bm, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
