/*
 * Calls hideLoading on the captured fragment whenever an item arrives; the item is ignored
 * entirely, so even null triggers the call. Every lambdaFactory$ call returns a new action that
 * strongly references the fragment.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$53 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$53(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$53(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.hideLoading(this.arg$1);
    }
}
