/*
 * Rx action tied to one PreviewActivity that calls access$4800 on it for each emission.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$8 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$8(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$8(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted object is never read, so a value of any type, including null, causes the
        // same call.
        PreviewActivity.access$4800(this.arg$1);
    }
}
