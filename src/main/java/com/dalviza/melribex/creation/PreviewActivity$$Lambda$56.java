package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Forwards each CreationMelribex to PreviewActivity.access$8900 along with the captured activity.
 * A wrong item type throws ClassCastException.
 */
final /* synthetic */ class PreviewActivity$$Lambda$56 implements Consumer {
    private final PreviewActivity arg$1;

    private PreviewActivity$$Lambda$56(PreviewActivity previewActivity) {
        this.arg$1 = previewActivity;
    }

    public static Consumer lambdaFactory$(PreviewActivity previewActivity) {
        return new PreviewActivity$$Lambda$56(previewActivity);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity.access$8900(this.arg$1, (CreationMelribex) obj);
    }
}
