/*
 * Acts as a Func1 that maps each String through the static lambda$loadMorePageIf$55 together with
 * the captured fragment, and returns whatever that method yields. create builds a fresh instance
 * for each fragment.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$30 implements Func1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$30(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Func1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$30(melribexDetailFragment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.lambda$loadMorePageIf$55(this.arg$1, (String) obj);
    }
}
