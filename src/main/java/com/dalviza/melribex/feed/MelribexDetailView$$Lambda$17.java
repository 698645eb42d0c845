/*
 * Func1 that holds a MelribexDetailView and maps any input to the result of access$6400 for that
 * view. The input is unused, so equal inputs can map to different outputs.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$17 implements Func1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$17(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Func1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$17(melribexDetailView);
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailView.access$6400(this.arg$1);
    }
}
