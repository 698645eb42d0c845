/*
 * Action1 that holds one PreviewActivity and passes each emitted Pair, together with that
 * activity, to PreviewActivity.access$7300.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$39 implements Action1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$39(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$39(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // The cast throws ClassCastException if the emitted item is not a Pair.
        PreviewActivity.access$7300(this.arg$1, (Pair) obj);
    }
}
