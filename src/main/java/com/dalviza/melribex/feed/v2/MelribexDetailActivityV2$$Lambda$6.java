/*
 * Action1 that hands each emitted String, with the captured MelribexDetailActivityV2, to
 * access$4300 for its side effect, returning nothing downstream.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$6 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$6(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$6(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // A non-String item throws ClassCastException here, while a null passes the cast and
        // reaches access$4300.
        MelribexDetailActivityV2.access$4300(this.arg$1, (String) x$1);
    }
}
