/*
 * Ignores its input and returns whatever getShareObservable yields for the captured fragment, so
 * every upstream item leads to a fresh call on that same fragment. Nothing is cast, so any input
 * is accepted.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$45 implements Func1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$45(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Func1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$45(melribexDetailFragment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.getShareObservable(this.arg$1);
    }
}
