/*
 * Acts as a Func1 that maps each RichTextItem through the static lambda$null$64 and returns the
 * result. getInstance hands out one stateless shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.RichTextItem;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$35 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$35 INSTANCE = new MelribexDetailFragment$$Lambda$35();

    private MelribexDetailFragment$$Lambda$35() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.lambda$null$64((RichTextItem) obj);
    }
}
