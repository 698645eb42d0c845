package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Action1;

/**
 * Forwards each emitted comment to onCommentFlagged on the captured fragment. An item that is not
 * a MelribexComment fails the cast with ClassCastException.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$62 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$62(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 lambdaFactory$(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$62(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.onCommentFlagged(this.arg$1, (MelribexComment) obj);
    }
}
