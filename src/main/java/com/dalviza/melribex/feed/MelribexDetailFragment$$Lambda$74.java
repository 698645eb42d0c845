/*
 * An Action0 bound to one fragment: each call carries no value and invokes access$9700 with that
 * fragment. lambdaFactory$ builds a new instance for each fragment passed in.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action0;

final /* synthetic */ class MelribexDetailFragment$$Lambda$74 implements Action0 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$74(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call() {
        MelribexDetailFragment.access$9700(this.arg$1);
    }

    public static Action0 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$74(melribexDetailFragment);
    }
}
