package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer that forwards each accepted CreationMelribex to PreviewActivity.access$9600. Other
 * types fail the cast with ClassCastException.
 */
final /* synthetic */ class PreviewActivity$$Lambda$67 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$67(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$67(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$9600(this.arg$1, (CreationMelribex) obj);
    }
}
