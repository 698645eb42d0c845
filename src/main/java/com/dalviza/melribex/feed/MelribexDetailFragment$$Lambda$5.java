/*
 * Wraps getDetailItem for the captured fragment as a Callable, so the lookup runs only when call
 * is invoked, on the invoking thread. Each invocation repeats the lookup; the result is not cached
 * here.
 */
package com.dalviza.melribex.feed;

import java.util.concurrent.Callable;

final /* synthetic */ class MelribexDetailFragment$$Lambda$5 implements Callable {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$5(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Callable lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$5(melribexDetailFragment);
    }

    @Override
    public Object call() {
        return MelribexDetailFragment.getDetailItem(this.arg$1);
    }
}
