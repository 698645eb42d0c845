/*
 * Draws a title string onto the incoming bitmap in place, as one modify step of the bitmap
 * pipeline. The string from describe() omits the typeface, while key() includes it, so two
 * operations that differ only by font give different keys.
 */
package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.util.Graphics;

public class RenderTitleOperation implements BmPipeline.ModifyOperation {

    private String text;
    private int size;
    private Typeface typeface;

    public RenderTitleOperation(String text, int size, Typeface typeface) {
        this.text = text;
        this.size = size;
        this.typeface = typeface;
    }

    /**
     * Canvas(bm) draws straight into the passed bitmap, so it must be mutable. The same object is
     * returned, not a copy.
     */
    @Override public Bitmap modify(Context context, Bitmap bm) {
        Canvas canvas = new Canvas(bm);
        Graphics.renderTitle(this.text, this.size, this.typeface, canvas);

        return bm;
    }

    @Override
    public String describe() {
        return "RenderTitle(" + text + ", " + size + ")";
    }

    @Override public String key() {
        return "RenderTitleOperation(text=" + text + ", size=" + size + ", typeface=" + typeface + ")";
    }
}
