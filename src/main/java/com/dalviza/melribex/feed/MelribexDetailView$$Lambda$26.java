/*
 * Stateless Func1 that casts each item to RichTextItem and returns access$7300's result for it.
 * lambdaFactory$ hands out one shared static instance because there is no captured state.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$26 implements Func1 {
    private static final MelribexDetailView$$Lambda$26 instance = new MelribexDetailView$$Lambda$26();

    private MelribexDetailView$$Lambda$26() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailView.access$7300((RichTextItem) obj);
    }
}
