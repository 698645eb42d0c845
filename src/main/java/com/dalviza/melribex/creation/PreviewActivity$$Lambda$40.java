/*
 * Action1 that hands each emitted Throwable, with the captured activity, to
 * PreviewActivity.access$7400.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$40 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$40(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$40(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // Any item that is not a Throwable fails the cast with ClassCastException.
        PreviewActivity.access$7400(this.arg$1, (Throwable) obj);
    }
}
