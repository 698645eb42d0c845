/*
 * Action0, which takes no arguments, that calls access$8400 on the captured
 * MelribexDetailActivityV2 each time it is run.
 */
package com.dalviza.melribex.feed.v2;


import rx.functions.Action0;

final class MelribexDetailActivityV2$$Lambda$54 implements Action0 {
    /**
     * Holds a strong reference to the activity for as long as this action is referenced.
     */
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$54(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action0 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$54(melribexDetailActivityV2);
    }

    @Override
    public final void call() {
        MelribexDetailActivityV2.access$8400(this.arg$1);
    }
}
