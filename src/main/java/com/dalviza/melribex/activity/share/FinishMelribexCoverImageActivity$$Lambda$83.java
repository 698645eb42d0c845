/*
 * Supplies one shared, stateless RxJava Func1 that turns each CreationMelribex into whatever
 * access$11100 returns.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$83 implements Func1 {
    /**
     * Created once and handed out by every create call, since no per-call state exists to keep
     * apart.
     */
    private static final FinishMelribexCoverImageActivity$$Lambda$83 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$83();

    private FinishMelribexCoverImageActivity$$Lambda$83() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        // Maps a CreationMelribex through access$11100 with no activity involved.
        return FinishMelribexCoverImageActivity.access$11100((CreationMelribex) obj);
    }
}
