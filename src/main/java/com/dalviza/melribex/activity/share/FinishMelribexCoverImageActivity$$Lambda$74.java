/*
 * Supplies one shared RxJava Func1 that checks whether an event is a
 * FinalizationTracker.StepFinishedEvent.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$74 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$74 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$74();

    private FinishMelribexCoverImageActivity$$Lambda$74() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object event) {
        // For example, a StepFinishedEvent gives Boolean.TRUE, while a FinishedEvent or a null
        // item gives Boolean.FALSE, because isInstance rejects null.
        return Boolean.valueOf(FinalizationTracker.StepFinishedEvent.class.isInstance((FinalizationTracker.FinalizationEvent) event));
    }
}
