/*
 * Action1 bound to a MelribexDetailView that casts each item to String and forwards the view and
 * string to access$7600.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailView$$Lambda$31 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$31(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$31(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // Items of other types fail the cast with ClassCastException before access$7600 is
        // reached.
        MelribexDetailView.access$7600(this.arg$1, (String) obj);
    }
}
