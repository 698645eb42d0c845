package com.dalviza.melribex.bmpipeline.operations;

import com.dalviza.melribex.bmpipeline.BmPipeline;

/**
 * Takes no parameters, so its description is a fixed string.
 */
public class CropCenterOperation implements BmPipeline.ModifyOperation {

    @Override
    public final String describe() {
        return "CropCenterOperation()";
    }
}
