package com.dalviza.melribex.bmpipeline.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.util.TextGraphics;

/**
 * Draws a text overlay onto the picture, placed and sized for the picture's size.
 */
public class RenderTextOperation implements BmPipeline.ModifyOperation {

    private TextInfo textInfo;

    public RenderTextOperation(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    @Override
    public final String describe() {
        // Logged as RenderTitleOperation, followed by the text info's toString.
        return "RenderTitleOperation(" + this.textInfo + ")";
    }

    /**
     * Draws in place on the given bitmap, which therefore has to be mutable, and returns it.
     */
    @Override
    public final Bitmap modify(Context context, Bitmap bm) {
        TextGraphics.drawText(this.textInfo, new Canvas(bm));
        return bm;
    }
}
