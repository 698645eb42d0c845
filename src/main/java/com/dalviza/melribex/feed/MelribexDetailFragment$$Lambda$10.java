/*
 * Passes each Throwable it receives to the fragment's static lambda$null$25; getInstance hands
 * every caller one shared instance that holds no state.
 */
package com.dalviza.melribex.feed;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$10 implements Action1 {
    private static final MelribexDetailFragment$$Lambda$10 INSTANCE = new MelribexDetailFragment$$Lambda$10();

    private MelribexDetailFragment$$Lambda$10() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$null$25((Throwable) obj);
    }
}
