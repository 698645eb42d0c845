/*
 * Action1 that passes each emitted Integer, together with the captured MelribexDetailActivityV2,
 * to access$8200.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$50 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$50(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$50(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // Only the reference is cast, not unboxed, so a null item reaches access$8200 as null,
        // while a non-Integer item throws ClassCastException.
        MelribexDetailActivityV2.access$8200(this.arg$1, (Integer) x$1);
    }
}
