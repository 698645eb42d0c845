/*
 * Func1 that captures one MelribexComment and returns access$8600 applied to that comment,
 * whatever item arrives.
 */
package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$52 implements Func1 {
    private final MelribexComment arg$1;

    private MelribexDetailActivityV2$$Lambda$52(MelribexComment melribexComment) {
        this.arg$1 = melribexComment;
    }

    public static Func1 lambdaFactory$(MelribexComment melribexComment) {
        return new MelribexDetailActivityV2$$Lambda$52(melribexComment);
    }

    @Override
    public final Object call(Object x$1) {
        // The incoming item is ignored, so each emission maps to a result computed from the same
        // captured comment.
        return MelribexDetailActivityV2.access$8600(this.arg$1);
    }
}
