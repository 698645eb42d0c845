/*
 * Ignores its input and returns getCommentAuthor for the comment captured at construction, so
 * every item maps to that one comment's author. Only the comment is held, not any fragment.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$59 implements Func1 {
    private final MelribexComment arg$1;

    private MelribexDetailFragment$$Lambda$59(MelribexComment melribexComment) {
        this.arg$1 = melribexComment;
    }

    public static Func1 lambdaFactory$(MelribexComment melribexComment) {
        return new MelribexDetailFragment$$Lambda$59(melribexComment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.getCommentAuthor(this.arg$1);
    }
}
