/*
 * Draws watermark text at a chosen location onto the incoming bitmap in place, as one modify step
 * of the bitmap pipeline. key() lists size, text, typeface and location, so any change to them
 * yields a different key. describe() leaves out the typeface.
 */
package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.model.Slideshow;
import com.dalviza.melribex.util.Graphics;

public class RenderWatermarkOperation implements BmPipeline.ModifyOperation {

    private int size;
    private String text;
    private Typeface typeface;
    private Slideshow.WatermarkLocation location;

    public RenderWatermarkOperation(int size, String text, Typeface typeface, Slideshow.WatermarkLocation location) {
        super();
        this.size = size;
        this.text = text;
        this.typeface = typeface;
        this.location = location;
    }

    /**
     * The drawing goes into the caller's bitmap through the Canvas, which needs a mutable bitmap.
     * That same bitmap is returned, with the watermark placed according to location.
     */
    @Override public Bitmap modify(Context context, Bitmap bm) {
        Canvas canvas = new Canvas(bm);
        Graphics.renderWatermark(this.text, this.size, this.location, this.typeface, canvas);

        return bm;
    }

    @Override
    public String describe() {
        return "RenderWatermark(" + text + ", " + size + ", " + location + ")";
    }

    @Override public String key() {
        return "RenderWatermarkOperation(size=" + size + ", text=" + text + ", typeface=" + typeface + ", location=" +
            location + ")";
    }
}
