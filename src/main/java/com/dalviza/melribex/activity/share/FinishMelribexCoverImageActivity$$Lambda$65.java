/*
 * Supplies one shared, stateless RxJava Func1 that casts each item to
 * FinalizationTracker.FinalizationEvent and returns the result of access$9800 for it.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$65 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$65 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$65();

    private FinishMelribexCoverImageActivity$$Lambda$65() {
    }

    /**
     * Always returns the same instance, because the function keeps no state.
     */
    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$9800((FinalizationTracker.FinalizationEvent) obj);
    }
}
