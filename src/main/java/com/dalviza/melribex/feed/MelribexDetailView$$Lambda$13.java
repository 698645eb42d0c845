package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$13 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$13(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$13(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // Casts before calling, so a non-Melribex item fails with ClassCastException before
        // onMelribexRefreshed runs; null is passed through.
        this.arg$1.onMelribexRefreshed((Melribex) obj);
    }
}
