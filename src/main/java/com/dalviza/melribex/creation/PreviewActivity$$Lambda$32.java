package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class PreviewActivity$$Lambda$32 implements Func1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$32(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$32(activity);
    }

    @Override
    public final Object call(Object obj) {
        // Maps each melribex to whatever access$6900 returns for the captured activity. A value
        // that is not a CreationMelribex throws ClassCastException.
        return PreviewActivity.access$6900(this.activity, (CreationMelribex) obj);
    }

}
