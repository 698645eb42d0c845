/*
 * Adapts a captured MelribexDetailActivityV2 to an Action1 that calls access$7100 on it whenever
 * the stream emits.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$38 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$38(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$38(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // The item is discarded unread, so its type and value never affect the call.
        MelribexDetailActivityV2.access$7100(this.arg$1);
    }
}
