/*
 * Shared, stateless Func1 that casts its input to RichTextItem and returns access$7500's result
 * for it. lambdaFactory$ reuses the one static instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$29 implements Func1 {
    private static final MelribexDetailView$$Lambda$29 instance = new MelribexDetailView$$Lambda$29();

    private MelribexDetailView$$Lambda$29() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailView.access$7500((RichTextItem) obj);
    }
}
