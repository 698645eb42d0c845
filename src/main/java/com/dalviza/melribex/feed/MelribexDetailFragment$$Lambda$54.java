/*
 * Invokes the static onCommentsUpdated with the captured fragment once per emitted item. The
 * item's contents are never read, so any value works, and each factory call yields a distinct
 * action tied to one fragment.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$54 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$54(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$54(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onCommentsUpdated(this.arg$1);
    }
}
