package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Passes each accepted CreationMelribex, with the captured activity, to
 * PreviewActivity.access$8700. Items of another type throw ClassCastException.
 */
final /* synthetic */ class PreviewActivity$$Lambda$53 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$53(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$53(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$8700(this.arg$1, (CreationMelribex) obj);
    }
}
