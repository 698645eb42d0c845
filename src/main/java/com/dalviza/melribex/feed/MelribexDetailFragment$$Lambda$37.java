/*
 * Acts as an Action1 that hands each emitted String, with the captured fragment first, to the
 * static lambda$null$67. create makes a fresh instance each time because each one holds its
 * fragment.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$37 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$37(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$37(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$null$67(this.arg$1, (String) obj);
    }
}
