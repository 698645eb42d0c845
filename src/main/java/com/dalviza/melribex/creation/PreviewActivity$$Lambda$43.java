/*
 * Action1 that passes each emitted PointF, together with the captured activity, to
 * PreviewActivity.access$7700.
 */
package com.dalviza.melribex.creation;

import android.graphics.PointF;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$43 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$43(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$43(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The cast rejects any other type with ClassCastException, while a null item passes
        // through as null.
        PreviewActivity.access$7700(this.arg$1, (PointF) obj);
    }
}
