/*
 * Action1 holding one PreviewActivity, where each emission triggers PreviewActivity.access$7900
 * for that activity.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$45 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$45(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$45(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is never read, so any item, null included, leads to the same call.
        PreviewActivity.access$7900(this.arg$1);
    }
}
