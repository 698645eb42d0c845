package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer that forwards each CreationMelribex to PreviewActivity.access$9100. Any other item
 * type throws ClassCastException at the cast.
 */
final /* synthetic */ class PreviewActivity$$Lambda$62 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$62(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$62(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$9100(this.arg$1, (CreationMelribex) obj);
    }
}
