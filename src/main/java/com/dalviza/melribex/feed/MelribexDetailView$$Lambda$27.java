/*
 * Stateless Func1 that maps a RichTextItem to its getToken() value. Because it holds no state,
 * lambdaFactory$ returns the single static instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$27 implements Func1 {
    private static final MelribexDetailView$$Lambda$27 instance = new MelribexDetailView$$Lambda$27();

    private MelribexDetailView$$Lambda$27() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A null item throws NullPointerException instead of yielding a null token.
        return ((RichTextItem) obj).getToken();
    }
}
