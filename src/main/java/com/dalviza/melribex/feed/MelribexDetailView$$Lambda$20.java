/*
 * Action1 bound to one MelribexDetailView. Each call ignores obj and forwards only the view to
 * access$6700, so a stream of n items triggers n calls.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$20 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$20(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$20(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6700(this.arg$1);
    }
}
