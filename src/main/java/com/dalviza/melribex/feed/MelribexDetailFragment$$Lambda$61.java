/*
 * Discards its input and returns getCommentText for the comment fixed at construction, so all
 * upstream items map to that same comment's text. No fragment is captured, only the comment.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$61 implements Func1 {
    private final MelribexComment arg$1;

    private MelribexDetailFragment$$Lambda$61(MelribexComment melribexComment) {
        this.arg$1 = melribexComment;
    }

    public static Func1 lambdaFactory$(MelribexComment melribexComment) {
        return new MelribexDetailFragment$$Lambda$61(melribexComment);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.getCommentText(this.arg$1);
    }
}
