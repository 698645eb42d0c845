package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Func1;

/**
 * Captures one MelribexComment when created. call ignores its input and always returns
 * access$10200 applied to that same comment.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$71 implements Func1 {
    private final MelribexComment arg$1;

    private MelribexDetailFragment$$Lambda$71(MelribexComment melribexComment) {
        this.arg$1 = melribexComment;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.access$10200(this.arg$1);
    }

    public static Func1 lambdaFactory$(MelribexComment melribexComment) {
        return new MelribexDetailFragment$$Lambda$71(melribexComment);
    }
}
