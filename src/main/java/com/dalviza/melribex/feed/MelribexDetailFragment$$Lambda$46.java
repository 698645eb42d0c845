/*
 * Discards each incoming item and returns the result of getCommentsObservable for the captured
 * fragment. Each item triggers a separate call, and because nothing is cast, any input, including
 * null, is accepted.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$46 implements Func1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$46(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Func1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$46(melribexDetailFragment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.getCommentsObservable(this.arg$1);
    }
}
