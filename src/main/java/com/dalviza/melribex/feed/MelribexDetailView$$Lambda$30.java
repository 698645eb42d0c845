package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailView$$Lambda$30 implements Func1 {
    private static final MelribexDetailView$$Lambda$30 instance = new MelribexDetailView$$Lambda$30();

    private MelribexDetailView$$Lambda$30() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Same token mapping as MelribexDetailView$$Lambda$27; a null item throws
        // NullPointerException, not a null token.
        return ((RichTextItem) obj).getToken();
    }
}
