/*
 * Forwards each emitted Boolean, together with the captured fragment, to the static
 * onActiveChanged. A non-Boolean item throws ClassCastException, and a null item passes through
 * because the cast does not unbox it.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$6 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$6(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$6(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onActiveChanged(this.arg$1, (Boolean) obj);
    }
}
