/*
 * Action1 that carries a MelribexDetailView and calls access$7000 on it for each emission. Because
 * the argument is discarded, null and any type reach the call unchanged.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$23 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$23(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$23(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$7000(this.arg$1);
    }
}
