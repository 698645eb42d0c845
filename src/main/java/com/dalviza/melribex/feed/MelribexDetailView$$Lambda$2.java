package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$2 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$2(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$2(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // Casts to Melribex first; an item of another type throws ClassCastException and
        // bindMelribex is never reached for it.
        this.arg$1.bindMelribex((Melribex) obj);
    }
}
