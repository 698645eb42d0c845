/*
 * Bound to one fragment, it calls access$5000 with that fragment for each emission and discards
 * the emitted value, so items of any type, or null, trigger it.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$9 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$9(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$5000(this.arg$1);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$9(melribexDetailFragment);
    }
}
