/*
 * Adapts a captured MelribexDetailActivityV2 to a Func1 that maps each emitted String through
 * access$7000 and sends that result downstream.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$37 implements Func1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$37(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Func1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$37(melribexDetailActivityV2);
    }

    @Override
    public final Object call(Object x$1) {
        // An item that is not a String fails this cast with ClassCastException, while a null
        // passes the cast unchanged.
        return MelribexDetailActivityV2.access$7000(this.arg$1, (String) x$1);
    }
}
