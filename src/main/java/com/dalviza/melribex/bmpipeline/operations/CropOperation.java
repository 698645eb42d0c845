package com.dalviza.melribex.bmpipeline.operations;

import android.graphics.RectF;

import com.dalviza.melribex.bmpipeline.BmPipeline;

public class CropOperation implements BmPipeline.ModifyOperation {

    private RectF cropRect;

    @Override
    public final String describe() {
        // Embeds the rectangle's toString, and shows "null" when cropRect is unset.
        return "Crop(" + this.cropRect + ")";
    }
}
