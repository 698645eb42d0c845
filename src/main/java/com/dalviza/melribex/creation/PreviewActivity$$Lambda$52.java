package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer that forwards each CreationMelribex to PreviewActivity.access$8600. An item of any
 * other type fails the cast with ClassCastException.
 */
final /* synthetic */ class PreviewActivity$$Lambda$52 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$52(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$52(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$8600(this.arg$1, (CreationMelribex) obj);
    }
}
