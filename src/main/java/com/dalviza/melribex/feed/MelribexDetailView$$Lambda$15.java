/*
 * Action1 bound to a MelribexDetailView. Every item it receives is ignored, and each call triggers
 * access$6200 on the captured view, so only the number of emissions matters.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$15 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$15(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$15(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6200(this.arg$1);
    }
}
