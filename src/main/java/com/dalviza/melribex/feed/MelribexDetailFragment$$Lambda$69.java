/*
 * Bound to one fragment, it passes each emitted Integer, with that fragment, to access$9400. A
 * null item passes the cast and reaches access$9400 as null, while another type throws
 * ClassCastException.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$69 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$69(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$9400(this.arg$1, (Integer) obj);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$69(melribexDetailFragment);
    }
}
