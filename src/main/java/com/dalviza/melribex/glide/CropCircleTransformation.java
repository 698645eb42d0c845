/*
 * Cuts a circular image from the center of a bitmap, optionally over a filled background and
 * inside a border ring. transform draws into a pooled square bitmap whose side is the source's
 * shorter side, while cropCircle draws into a newly created one. Both go through cropCircleInto.
 * getTransformationId encodes the border size and both colors, so differently styled results get
 * separate cache keys.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorInt;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropCircleTransformation extends GlideV3BitmapTransformation {
    @ColorInt
    private int borderColor      = Color.WHITE;
    /**
     * Border width in pixels. Zero or less draws no ring and leaves the image circle at full size.
     */
    public  int borderSize       = 0;

    @ColorInt
    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Returns this for chaining. The new values also change what getTransformationId returns.
     */
    public final CropCircleTransformation setBorder(int size, @ColorInt int color) {
        this.borderColor = color;
        this.borderSize = size;
        return this;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap sourceBitmap, int outWidth, int outHeight) {
        int minSizeSide = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // outWidth and outHeight are not used; the result is square, with the source's shorter
        // side as its side.
        Bitmap destBitmap = pool.get(minSizeSide, minSizeSide, Bitmap.Config.ARGB_8888);
        return cropCircleInto(sourceBitmap, destBitmap, this.borderSize, this.borderColor, this.backgroundColor);
    }

    @Override
    public final String getTransformationId() {
        return CropCircleTransformation.class.getSimpleName()
                +    "["+ "borderSize="  + borderSize
                + ",borderColor="  + borderColor
                + ",backgroundColor=" + backgroundColor +"]";
    }

    public static Bitmap cropCircle(Bitmap sourceBitmap, int borderSize, int borderColor) {
        return cropCircleInto(sourceBitmap, null, borderSize, borderColor, Color.TRANSPARENT);
    }

    private static Bitmap cropCircleInto(Bitmap sourceBitmap, Bitmap targetBitmap,
                                        int borderSize, @ColorInt int borderColor, @ColorInt int backgroundColor) {

        // Diameter of the image circle: the shorter side minus a border on each side. For example,
        // 100x80 with border 4 gives 80 - 8 = 72.
        int sideSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight())
                - (borderSize > 0 ? (borderSize * 2) : 0);
        final Bitmap squared = sourceBitmap;

        // Generate bitmap if not provided.
        int maxSizeSide = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The target's side is the full shorter side, 80 in the example, which leaves room for the
        // ring around the 72-pixel image circle.
        targetBitmap = targetBitmap != null ? targetBitmap : Bitmap.createBitmap(maxSizeSide,
                maxSizeSide, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);

        // Skipped when the background is transparent, which is the value every cropCircle call
        // passes.
        if (backgroundColor != Color.TRANSPARENT) {
            final float r = sideSize / 2f;
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
            canvas.drawCircle(r, r, r, backgroundPaint);
        }

        if (borderSize > 0) {
            // The ring is drawn as a full disc the size of the target, radius 40 in the example.
            // The image circle drawn later covers its middle, so only a border-wide ring stays
            // visible.
            final float borderRadius = maxSizeSide / 2f;
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            canvas.drawCircle(borderRadius, borderRadius, borderRadius, borderPaint);
        }

        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // These offsets center the circle on the source. With 100x80 and border 4, dx is 14 and dy
        // is 4, so the shader moves by (4 - 14, 4 - 4) = (-10, 0) and source column 50 lands on
        // the circle center x of 40.
        int dx = (squared.getWidth() - sideSize) / 2;
        int dy = (squared.getHeight() - sideSize) / 2;

        float radius = sideSize / 2f;

        // With a square source and no border, both offsets are zero and the shader needs no
        // translation.
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(Math.max(borderSize, 0) - dx, Math.max(borderSize, 0) - dy);
            shader.setLocalMatrix(matrix);
        }

        canvas.drawCircle(radius + Math.max(borderSize, 0), radius + Math.max(borderSize, 0), radius, paint);

        // Detaches the canvas so it no longer refers to the target bitmap.
        canvas.setBitmap(null);

        return targetBitmap;
    }
}
