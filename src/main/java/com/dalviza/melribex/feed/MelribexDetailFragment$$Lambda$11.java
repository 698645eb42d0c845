/*
 * Holds a fragment and a list fixed at creation, and on each call hands that same list to
 * onFlipagramsLoaded.
 */
package com.dalviza.melribex.feed;

import java.util.List;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$11 implements Action1 {
    private final MelribexDetailFragment arg$1;
    private final List arg$2;

    private MelribexDetailFragment$$Lambda$11(MelribexDetailFragment melribexDetailFragment, List list) {
        this.arg$1 = melribexDetailFragment;
        this.arg$2 = list;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment, List list) {
        return new MelribexDetailFragment$$Lambda$11(melribexDetailFragment, list);
    }

    /**
     * The argument obj is never read, so whatever the source emits, only the captured list reaches
     * the fragment.
     */
    @Override
    public void call(Object obj) {
        this.arg$1.onFlipagramsLoaded(this.arg$2);
    }
}
