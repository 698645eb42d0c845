/*
 * Action1 for one MelribexDetailView. Each call() discards its argument and forwards the captured
 * view to access$7200; there is no casting step, so no ClassCastException can arise.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$25 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$25(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$25(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$7200(this.arg$1);
    }
}
