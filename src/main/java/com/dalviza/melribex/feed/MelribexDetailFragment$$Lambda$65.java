package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Holds the fragment and hands each emitted Melribex to access$9200; an item of any other type
 * fails the cast with ClassCastException.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$65 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$65(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$9200(this.arg$1, (Melribex) obj);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$65(melribexDetailFragment);
    }
}
