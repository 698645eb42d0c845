package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

/**
 * Captures nothing, so create always returns the same INSTANCE.
 */
final class FinishMelribexCoverImageActivity$$Lambda$67 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$67 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$67();

    private FinishMelribexCoverImageActivity$$Lambda$67() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object event) {
        // Maps an event to its Melribex. A null event throws NullPointerException here, so
        // upstream must not emit null.
        return ((FinalizationTracker.FinalizationEvent) event).getMelribex();
    }
}
