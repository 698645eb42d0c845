package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$14 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$14(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$14(activity);
    }

    @Override
    public final void call(Object obj) {
        // Passes each emitted value to access$5400 with the captured activity. A value that is not
        // a CreationMelribex throws ClassCastException.
        PreviewActivity.access$5400(this.activity, (CreationMelribex) obj);
    }

}
