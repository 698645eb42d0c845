/*
 * Bound to one fragment, it hands each emitted Boolean, with that fragment, to access$4900; a null
 * passes the cast unchanged and a non-Boolean throws ClassCastException.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$8 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$8(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$4900(this.arg$1, (Boolean) obj);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$8(melribexDetailFragment);
    }
}
