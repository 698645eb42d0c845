/*
 * Acts as a Func1 that maps each RichTextItem to the result of the static lambda$processIntent$60.
 * It keeps no state, so getInstance gives every caller one shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$32 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$32 INSTANCE = new MelribexDetailFragment$$Lambda$32();

    private MelribexDetailFragment$$Lambda$32() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.lambda$processIntent$60((RichTextItem) obj);
    }
}
