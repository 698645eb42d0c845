package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

/**
 * Sends the down-vote event for the captured melribex; the emitted value is ignored.
 */
public final /* synthetic */ class MelribexApi$$Lambda$13 implements Action1 {
    private final Melribex arg$1;

    private MelribexApi$$Lambda$13(Melribex melribex) {
        this.arg$1 = melribex;
    }

    public static Action1 lambdaFactory$(Melribex melribex) {
        return new MelribexApi$$Lambda$13(melribex);
    }

    @Override
    public final void call(Object obj) {
        MelribexApi.access$5000(this.arg$1);
    }
}
