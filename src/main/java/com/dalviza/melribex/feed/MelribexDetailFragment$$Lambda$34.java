/*
 * Acts as an Action1 that passes each emitted String, together with the captured fragment, to the
 * static lambda$null$63. create builds a new instance each time because each one keeps its
 * fragment.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$34 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$34(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$34(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$null$63(this.arg$1, (String) obj);
    }
}
