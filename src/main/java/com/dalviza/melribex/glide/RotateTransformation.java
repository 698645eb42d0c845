/*
 * Rotates each bitmap by a fixed angle into a new filtered bitmap. The angle is keyed into the
 * disk cache, so different rotations are cached separately.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.Locale;

public class RotateTransformation extends GlideV3BitmapTransformation {
    private int degrees = 0;

    public RotateTransformation(int degrees) {
        // The byte marker only selects a constructor; the value is unused.
        super((byte) 0);
        this.degrees = degrees;
    }

    @Override
    protected final Bitmap transform(BitmapPool bitmapPool, Bitmap source, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);
        // The output bounds fit the rotated image; for example, 90 degrees swaps width and height.
        // outWidth and outHeight are ignored.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public final String getTransformationId() {
        // Locale.US keeps the digits ASCII on any device locale, giving keys such as
        // "RotateTransformation90".
        return String.format(Locale.US, "RotateTransformation%d", degrees);
    }
}
