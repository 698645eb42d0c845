/*
 * Adapts a captured MelribexDetailActivityV2 to an RxJava Action1 that runs access$6900 on it for
 * each emitted value.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$36 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$36(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$36(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // The emitted value is never read or cast, so any item, null included, triggers the same
        // call.
        MelribexDetailActivityV2.access$6900(this.arg$1);
    }
}
