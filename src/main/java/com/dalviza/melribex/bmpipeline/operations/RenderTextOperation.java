package com.dalviza.melribex.bmpipeline.operations;

import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.bmpipeline.BmPipeline;

public class RenderTextOperation implements BmPipeline.ModifyOperation {

    private TextInfo textInfo;

    @Override
    public final String describe() {
        // Logged as RenderTitleOperation, followed by the text info's toString.
        return "RenderTitleOperation(" + this.textInfo + ")";
    }
}
