/*
 * Turns a loaded bitmap into the image for one creation moment. The constructor copies the
 * rotation, crop rectangle and texts from the moment, and transform applies them.
 * getTransformationId folds the same values into the cache key, so a change to any of them yields
 * a separate cached result. When the moment has neither a rotation nor a crop, the input bitmap is
 * returned unchanged.
 */
package com.dalviza.melribex.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.TextGraphics;

import java.util.List;
import java.util.Locale;

/**
 * Rotates and crops a creation moment, fits it into the melribex's output size, then draws its
 * text overlays on top.
 */
public class CreationMomentTransformation extends GlideV3BitmapTransformation {
    private final int             backgroundColor;
    private final Dimension       dimension;
    private final RectF           cropRect;
    private final int             userRotation;
    /**
     * May be null or empty. In both cases no text is drawn and nothing is added to the cache key.
     */
    private       List<TextInfo> texts;

    public CreationMomentTransformation(CreationMoment creationMoment, Dimension melribexDimension) {

        this.userRotation = creationMoment.getUserRotation();
        this.cropRect = creationMoment.getCropRect();
        this.dimension = melribexDimension;
        // The background is always black. It is passed to the fitted draw and is also part of the
        // cache key.
        this.backgroundColor = Color.BLACK;
        this.texts = creationMoment.getTexts();
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Texts are drawn only on this path. A moment with no rotation and no crop therefore comes
        // back unchanged, even if it has texts.
        if (userRotation != 0 || cropRect != null) {
            Bitmap rotatedBitmap;
            if (userRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(userRotation);
                // Rotating with filtering creates a new bitmap. A 90 degree turn makes an 800x600
                // input 600x800, and the crop fractions below apply to this rotated size.
                rotatedBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
                        toTransform.getHeight(), matrix, true);
            } else {
                rotatedBitmap = toTransform;
            }

            Bitmap outputBitmap = null;

            Rect src;

            if (cropRect != null) {
                // Crop values are fractions of the rotated size. For example, left 0.25 on a width
                // of 800 gives pixel 200, and the int cast drops any remainder.
                src = new Rect((int) (cropRect.left * rotatedBitmap.getWidth()),
                               (int) (cropRect.top * rotatedBitmap.getHeight()),
                               (int) (cropRect.right * rotatedBitmap.getWidth()),
                               (int) (cropRect.bottom * rotatedBitmap.getHeight()));
            } else {
                src = new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            }

            // The output size comes from the melribex dimension, not from outWidth and outHeight.
            outputBitmap = pool.getDirty(dimension.outputWidth, dimension.outputHeight,
                                                      Bitmap.Config.ARGB_8888);

            if (outputBitmap == null) {
                // When the pool has no bitmap of that size, a fresh ARGB_8888 bitmap is allocated
                // instead.
                outputBitmap = Bitmap.createBitmap(dimension.outputWidth,
                                                   dimension.outputHeight,
                                                   Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(outputBitmap);

            // The cropped region is placed into the whole output canvas over the black background;
            // Graphics.drawBitmapFitted decides how it is scaled and positioned.
            Graphics.drawBitmapFitted(canvas, rotatedBitmap, src, backgroundColor);

            if(this.texts != null && this.texts.size() > 0) {
                for (TextInfo ti : texts) {
                    // Texts are drawn after the image, in list order, so later entries appear over
                    // earlier ones and over the photo.
                    TextGraphics.drawText(ti, canvas);
                }
            }

            // Only the intermediate rotated bitmap is returned to the pool. The input bitmap is
            // not put back here.
            if (!rotatedBitmap.equals(toTransform)) {
                pool.put(rotatedBitmap);
            }

            return outputBitmap;
        }

        return toTransform;
    }

    @Override
    public final String getTransformationId() {
        StringBuilder stringBuilder = new StringBuilder();

        // The default locale is part of the key, so a locale change yields a different id. A null
        // crop adds an empty string.
        stringBuilder.append(getClass().getSimpleName())
                .append(Locale.getDefault())
                .append(userRotation)
                .append(cropRect == null ? "" : cropRect.toShortString())
                .append(dimension)
                .append(backgroundColor);

        if(this.texts != null && this.texts.size() > 0) {
            for (TextInfo textInfo : this.texts) {
                // Each text adds its toString, so edits to a text change the id only as far as
                // TextInfo.toString reflects them.
                stringBuilder.append(textInfo.toString());
            }
        }

        return stringBuilder.toString();
    }
}
