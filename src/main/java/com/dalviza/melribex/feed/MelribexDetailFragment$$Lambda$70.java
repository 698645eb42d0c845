/*
 * Bound to one fragment, it forwards each Throwable it receives, with that fragment, to
 * access$9500. Input that is not a Throwable fails the cast, and lambdaFactory$ builds a new
 * instance per call.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$70 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$70(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$9500(this.arg$1, (Throwable) obj);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$70(melribexDetailFragment);
    }
}
