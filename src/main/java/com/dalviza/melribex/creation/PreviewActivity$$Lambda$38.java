package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class PreviewActivity$$Lambda$38 implements Func1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$38(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$38(activity);
    }

    @Override
    public final Object call(Object obj) {
        // Only the cast melribex reaches access$7200, and its return value becomes the mapped
        // result. Other types throw ClassCastException.
        return PreviewActivity.access$7200((CreationMelribex) obj);
    }

}
