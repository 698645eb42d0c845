package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$9 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$9(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$9(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // Each emitted value is cast to CreationMelribex before it is handed on; a null passes
        // through, but any other type throws ClassCastException.
        PreviewActivity.access$4900(this.arg$1, (CreationMelribex) obj);
    }
}
