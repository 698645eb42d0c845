/*
 * Action1 bound to one PreviewActivity that calls PreviewActivity.access$4600 for it on each
 * emission.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$4 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$4(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$4(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted item is ignored, so any value, null included, leads to the same call.
        PreviewActivity.access$4600(this.arg$1);
    }
}
