package com.dalviza.melribex.bmpipeline.operations;

import com.dalviza.melribex.bmpipeline.BmPipeline;

public class SetSizeOperation implements BmPipeline.ModifyOperation {

    private int width, height, depth;

    @Override
    public final String describe() {
        // The depth follows "c", for example "SetSize(640x480c32)".
        return "SetSize(" + this.width + "x" + this.height + "c" + this.depth + ")";
    }
}
