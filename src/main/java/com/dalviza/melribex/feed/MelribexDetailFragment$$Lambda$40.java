/*
 * Passes each emitted value, together with the captured fragment, to the static onLocationChanged.
 * The value is cast to String, so a null passes through unchanged but any non-String item throws
 * ClassCastException.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$40 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$40(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$40(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onLocationChanged(this.arg$1, (String) obj);
    }
}
