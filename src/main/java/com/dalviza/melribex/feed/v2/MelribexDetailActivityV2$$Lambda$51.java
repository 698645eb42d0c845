/*
 * Action1 typed to receive a Throwable, which it forwards with the captured
 * MelribexDetailActivityV2 to access$8300.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$51 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$51(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$51(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // An item that is not a Throwable fails this cast with ClassCastException before
        // access$8300 is reached.
        MelribexDetailActivityV2.access$8300(this.arg$1, (Throwable) x$1);
    }
}
