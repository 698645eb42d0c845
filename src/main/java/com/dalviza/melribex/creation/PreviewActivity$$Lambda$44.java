/*
 * Action1 holding one PreviewActivity, where each emission triggers PreviewActivity.access$7800
 * for that activity.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$44 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$44(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$44(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is discarded, so only the fact that an emission happened matters here.
        PreviewActivity.access$7800(this.arg$1);
    }
}
