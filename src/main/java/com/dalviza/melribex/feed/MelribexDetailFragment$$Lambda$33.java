/*
 * Acts as a Func1 that takes the token from each RichTextItem through getToken. It is stateless
 * and shared, and a null item throws NullPointerException.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$33 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$33 INSTANCE = new MelribexDetailFragment$$Lambda$33();

    private MelribexDetailFragment$$Lambda$33() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return ((RichTextItem) obj).getToken();
    }
}
