/*
 * Turns a bitmap by the angle into a new bitmap sized to the turned bounds; BmPipeline uses it for
 * EXIF auto-rotation.
 */
package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dalviza.melribex.bmpipeline.BmPipeline;

/**
 * Turns the picture clockwise by an angle in degrees; the result is just large enough to hold it.
 */
public class RotateOperation implements BmPipeline.ModifyOperation {

    private float angle;

    public RotateOperation(float angle) {
        this.angle = angle;
    }

    @Override
    public final String describe() {
        return "RotateOperation(" + angle + ")";
    }

    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        final Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        final RectF bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        // Turning about the origin moves the picture into negative space, e.g. 90 degrees maps
        // 0..W by 0..H to -H..0 by 0..W, so the translate shifts the bounds back to start at 0,0.
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        // The size is rounded and at least one pixel; at 90 degrees a 4000x3000 picture gives
        // 3000x4000.
        final Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())),
                Math.max(1, Math.round(bounds.height())),
                bm.getConfig() != null ? bm.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bm, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
