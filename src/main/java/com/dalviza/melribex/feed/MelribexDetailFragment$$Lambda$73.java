/*
 * Bound to one fragment, it calls access$9600 with that fragment on each emission; the emitted
 * value itself is never read, so null or an item of any type is accepted.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$73 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$73(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.access$9600(this.arg$1);
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$73(melribexDetailFragment);
    }
}
