/*
 * Forwards each emitted MelribexComment to the captured fragment's onHighlightedCommentLoaded.
 * create builds a new instance each time because each one holds its own fragment reference.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$14 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$14(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$14(melribexDetailFragment);
    }

    @Override
    public void call(Object obj) {
        // The cast runs before the call, so a value of another type fails here with
        // ClassCastException.
        this.arg$1.onHighlightedCommentLoaded((MelribexComment) obj);
    }
}
