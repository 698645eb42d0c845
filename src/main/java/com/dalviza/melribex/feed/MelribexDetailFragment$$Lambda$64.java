package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * Maps each Melribex to what loadMelribexComments returns for the captured fragment. This
 * function keeps a strong reference to that fragment for as long as it is held.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$64 implements Func1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$64(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Func1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$64(melribexDetailFragment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.loadMelribexComments(this.arg$1, (Melribex) obj);
    }
}
