/*
 * Renders a Glide bitmap frame of the requested output size. It fills a background colour, rotates
 * the canvas about the frame centre, draws a fractional crop of the source stretched over the
 * whole frame, and then draws each text overlay on top. A pooled bitmap is reused when one fits.
 * The id built from the crop, the rotation and the texts feeds the disk cache key, so differently
 * framed results stay apart.
 */
package com.dalviza.melribex.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.util.TextGraphics;

import java.security.MessageDigest;
import java.util.List;

public class FrameTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    /**
     * Crop edges are fractions of the source width and height; the default covers the whole image.
     */
    private RectF cropRect = new RectF(0f, 0f, 1f, 1f);

    private int backgroundColor;

    private float rotation;

    private List<TextInfo> textInfos;

    @Override
    public final Resource<Bitmap> transform(final Context context, final Resource<Bitmap> resource, final int outWidth, final int outHeight) {
        bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap source = resource.get();
        // A source that reports no config falls back to ARGB_8888 for the output bitmap.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap newFrame = bitmapPool.get(outWidth, outHeight, config);
        if (newFrame == null) {
            newFrame = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        Canvas canvas = new Canvas(newFrame);

        Rect sourceRect = new Rect();
        // For example, an 800x600 source with crop (0.25, 0, 0.75, 1) gives sourceRect (200, 0,
        // 600, 600), which is then scaled to fill targetRect.
        sourceRect.left = (int) (cropRect.left * source.getWidth());
        sourceRect.top = (int) (cropRect.top * source.getHeight());
        sourceRect.right = (int) (cropRect.right * source.getWidth());
        sourceRect.bottom = (int) (cropRect.bottom * source.getHeight());

        RectF targetRect = new RectF(0, 0,newFrame.getWidth(),newFrame.getHeight());

        // The background is drawn before the rotation, so it covers the full frame, including
        // corners the rotated image leaves bare.
        canvas.drawColor(backgroundColor);

        // Everything drawn after this point, image and texts alike, is turned by the same angle
        // about the frame centre.
        canvas.rotate(rotation, newFrame.getWidth() / 2, newFrame.getHeight() / 2);

        canvas.drawBitmap(source, sourceRect, targetRect, null);

        if (textInfos != null && textInfos.size()>0) {
            for(TextInfo ti : textInfos) {
                TextGraphics.drawText(ti, canvas);
            }
        }

        return BitmapResource.obtain(newFrame, bitmapPool);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(CHARSET));
    }

    public final String getId() {
        // The id is built from the crop rect's string form, the rotation and then each overlay's
        // text string.
        String id = "FrameTransformation" + cropRect + rotation;
        if (textInfos != null && textInfos.size()>0) {
            for(TextInfo ti : textInfos) {
                id += ti.text;
            }
        }
        return id;
    }
}
