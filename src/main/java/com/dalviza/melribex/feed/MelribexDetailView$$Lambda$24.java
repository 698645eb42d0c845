/*
 * Binds a MelribexDetailView to an Action1 that ignores what it receives and invokes access$7100
 * with the view, so each delivered item triggers exactly one call.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$24 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$24(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$24(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$7100(this.arg$1);
    }
}
