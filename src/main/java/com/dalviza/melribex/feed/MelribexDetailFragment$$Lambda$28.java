/*
 * Acts as an Action1 that, on each value, calls the static lambda$null$49 with only the captured
 * fragment. The emitted value is dropped, so only the arrival of an item matters.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$28 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$28(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$28(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$null$49(this.arg$1);
    }
}
