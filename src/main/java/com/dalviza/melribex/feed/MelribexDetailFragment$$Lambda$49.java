/*
 * Runs refreshComments on the captured fragment each time an item arrives, without reading the
 * item's value or type. Each lambdaFactory$ call creates a separate action that holds a strong
 * reference to that fragment.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$49 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$49(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$49(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.refreshComments(this.arg$1);
    }
}
