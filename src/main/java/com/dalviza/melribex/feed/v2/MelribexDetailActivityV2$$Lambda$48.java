/*
 * Action1 over a captured MelribexDetailActivityV2 that calls access$8000 on the activity for each
 * emitted Boolean, without passing the flag on.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$48 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$48(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$48(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        MelribexDetailActivityV2 melribexDetailActivityV2 = this.arg$1;
        ((Boolean) x$1).booleanValue();
        MelribexDetailActivityV2.access$8000(melribexDetailActivityV2);
    }
}
