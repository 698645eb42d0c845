package com.dalviza.melribex.bmpipeline.operations;

import com.dalviza.melribex.bmpipeline.BmPipeline;

public class RotateOperation implements BmPipeline.ModifyOperation {

    private float angle;

    @Override
    public final String describe() {
        // The angle prints as a float, for example "RotateOperation(90.0)".
        return "RotateOperation(" + angle + ")";
    }
}
