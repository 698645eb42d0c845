/*
 * Func1 that maps any input to the captured activity's currentMelribex field.
 */
package com.dalviza.melribex.creation;


import rx.functions.Func1;

final /* synthetic */ class PreviewActivity$$Lambda$5 implements Func1 {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$5(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Func1 lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$5(previewActivity);
    }

    @Override
    public final Object call(Object obj) {
        // The field is read at call time, so each call sees its latest value, and the input is
        // ignored.
        return this.arg$1.currentMelribex;
    }
}
