/*
 * Wraps a MelribexDetailView as an RxJava Action1. It takes untyped items, casts each to
 * android.util.Pair and passes it, with the captured view, to access$6000.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$11 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$11(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$11(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // An item that is not a Pair throws ClassCastException here, before access$6000 runs.
        MelribexDetailView.access$6000(this.arg$1, (Pair) obj);
    }
}
