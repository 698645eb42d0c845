/*
 * Action1 holding a MelribexDetailView whose call() discards its argument and invokes access$6500
 * with the view, once for each item the subscribed stream delivers.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$18 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$18(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$18(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailView.access$6500(this.arg$1);
    }
}
