package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer that hands each accepted CreationMelribex to PreviewActivity.access$9000. The cast
 * rejects other types with ClassCastException.
 */
final /* synthetic */ class PreviewActivity$$Lambda$58 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$58(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$58(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$9000(this.arg$1, (CreationMelribex) obj);
    }
}
