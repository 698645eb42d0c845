/*
 * Acts as a Func1 that maps each ApiCursor through the static lambda$loadMorePageIf$54 and returns
 * its result. It keeps no state, and getInstance hands out one shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.ApiCursor;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$29 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$29 INSTANCE = new MelribexDetailFragment$$Lambda$29();

    private MelribexDetailFragment$$Lambda$29() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.lambda$loadMorePageIf$54((ApiCursor) obj);
    }
}
