/*
 * Acts as a Callable that hands its captured fragment to the static lambda$loadUserActivity$36 and
 * returns that result. The work waits until call is invoked.
 */
package com.dalviza.melribex.feed;

import java.util.concurrent.Callable;

final class MelribexDetailFragment$$Lambda$22 implements Callable {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$22(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    /**
     * create builds a new instance each time because each instance keeps its own fragment.
     */
    public static Callable create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$22(melribexDetailFragment);
    }

    @Override
    public Object call() {
        return MelribexDetailFragment.lambda$loadUserActivity$36(this.arg$1);
    }
}
