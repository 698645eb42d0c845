/*
 * Hands each emitted Boolean, together with the captured fragment, to the static onLoginResult.
 * The cast does not unbox, so a null item reaches onLoginResult as null, and a non-Boolean item
 * throws ClassCastException.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$41 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$41(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$41(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onLoginResult(this.arg$1, (Boolean) obj);
    }
}
