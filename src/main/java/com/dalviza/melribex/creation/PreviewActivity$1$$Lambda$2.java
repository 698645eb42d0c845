package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Consumer tied to one music listener. Each accepted value is cast to CreationMelribex and passed
 * to access$4000, which switches the activity to DRAW mode with it.
 */
final /* synthetic */ class PreviewActivity$1$$Lambda$2 implements Consumer {
    private final PreviewActivity$1 arg$1;

    private PreviewActivity$1$$Lambda$2(PreviewActivity$1 listener) {
        this.arg$1 = listener;
    }

    public static Consumer lambdaFactory$(PreviewActivity$1 listener) {
        return new PreviewActivity$1$$Lambda$2(listener);
    }

    @Override
    public final void accept(Object obj) {
        PreviewActivity$1.access$4000(this.arg$1, (CreationMelribex) obj);
    }
}
