package com.dalviza.melribex.bmpipeline.operations;

import com.dalviza.melribex.bmpipeline.BmPipeline;

public class ResizeOperation implements BmPipeline.ModifyOperation {

    private int width, height;

    @Override
    public final String describe() {
        // Width then height, for example "Resize(640x480)".
        return "Resize(" + this.width + "x" + this.height + ")";
    }
}
