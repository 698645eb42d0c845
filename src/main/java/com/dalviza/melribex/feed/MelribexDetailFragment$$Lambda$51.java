/*
 * Calls showLoading on the captured fragment for every emitted item and never reads the item, so
 * its value and type make no difference. Each factory call makes a new action bound to its
 * fragment.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$51 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$51(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$51(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.showLoading(this.arg$1);
    }
}
