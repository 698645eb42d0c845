package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.util.Graphics;

/**
 * Fits the picture, centred and keeping its shape, into a picture of width x height filled with
 * the background colour. The depth is the result's bits per pixel (16 or 32).
 */
public class SetSizeOperation implements BmPipeline.ModifyOperation {

    private int width, height, depth;
    private int bgColor;
    private Bitmap.Config config;

    public SetSizeOperation(int width, int height, int bgColor, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.config = config != null ? config : Bitmap.Config.ARGB_8888;
        this.depth = this.config == Bitmap.Config.RGB_565 ? 16 : 32;
    }

    @Override
    public final String describe() {
        // The depth follows "c", for example "SetSize(640x480c32)".
        return "SetSize(" + this.width + "x" + this.height + "c" + this.depth + ")";
    }

    /**
     * The background colour is part of the picture, so it is part of the key.
     */
    @Override
    public final String key() {
        return describe() + Graphics.toHexString(bgColor);
    }

    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        final Bitmap result = Bitmap.createBitmap(width, height, config);
        Graphics.drawBitmapFitted(new Canvas(result), bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), bgColor);
        return result;
    }
}
