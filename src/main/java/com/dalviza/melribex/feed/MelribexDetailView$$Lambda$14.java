/*
 * Func1 bound to a MelribexDetailView that ignores its input and returns what access$6100 yields
 * for the view, so each emission maps to a value computed at call time.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$14 implements Func1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$14(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Func1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$14(melribexDetailView);
    }

    @Override
    public final Object call(Object obj) {
        // The incoming obj is discarded; only the captured view reaches access$6100.
        return MelribexDetailView.access$6100(this.arg$1);
    }
}
