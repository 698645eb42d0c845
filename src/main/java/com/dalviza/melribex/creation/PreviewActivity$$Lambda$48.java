/*
 * Action1 holding one PreviewActivity, where each emission triggers PreviewActivity.access$8200
 * for that activity.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$48 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$48(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$48(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is discarded, so null or any other item leads to the same call.
        PreviewActivity.access$8200(this.arg$1);
    }
}
