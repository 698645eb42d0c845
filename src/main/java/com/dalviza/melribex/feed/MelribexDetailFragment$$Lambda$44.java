/*
 * Routes each emitted android.util.Pair, together with the captured fragment, to the static
 * onPairReceived. The cast is to the raw Pair type, so the types of its first and second elements
 * are not checked here.
 */
package com.dalviza.melribex.feed;

import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$44 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$44(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$44(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onPairReceived(this.arg$1, (Pair) obj);
    }
}
