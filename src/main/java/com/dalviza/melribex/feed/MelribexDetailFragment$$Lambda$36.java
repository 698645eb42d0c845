/*
 * Maps each RichTextItem to the value of its getToken, as a stateless Func1 shared through
 * getInstance; a null item throws NullPointerException.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$36 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$36 INSTANCE = new MelribexDetailFragment$$Lambda$36();

    private MelribexDetailFragment$$Lambda$36() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return ((RichTextItem) obj).getToken();
    }
}
