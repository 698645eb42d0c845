/*
 * Action1 that passes each emitted Boolean, with the captured MelribexDetailActivityV2, to
 * access$4500.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$8 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$8(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$8(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // The value stays boxed, so a null item reaches access$4500 as null instead of failing
        // here, while other types throw ClassCastException.
        MelribexDetailActivityV2.access$4500(this.arg$1, (Boolean) x$1);
    }
}
