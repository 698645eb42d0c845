package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer bound to one activity. Each accepted CreationMelribex goes to
 * PreviewActivity.access$8800, and other types fail the cast.
 */
final /* synthetic */ class PreviewActivity$$Lambda$54 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$54(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$54(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$8800(this.arg$1, (CreationMelribex) obj);
    }
}
