/*
 * Calls animateOut on the captured fragment whenever an item is emitted. The item itself is never
 * read, so any value or type, including null, triggers the same call.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$4 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$4(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$4(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.animateOut();
    }
}
