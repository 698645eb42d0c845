/*
 * Action1 bound to one activity that forwards each emitted BeatBrushPath to
 * PreviewActivity.access$7600.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;


import rx.functions.Action1;

final /* synthetic */ class PreviewActivity$$Lambda$42 implements Action1 {
    /**
     * Set once by the factory, and every call reuses this same activity.
     */
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$42(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Action1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$42(previewActivity);
    }

    @Override
    public final void call(Object obj) {
        // Items of other types throw ClassCastException at the cast.
        PreviewActivity.access$7600(this.arg$1, (BeatBrushPath) obj);
    }
}
