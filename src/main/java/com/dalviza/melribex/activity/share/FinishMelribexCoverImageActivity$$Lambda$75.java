/*
 * Supplies one shared RxJava Func1 that reports whether an event matches step 1 by calling its
 * matchesStep method.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$75 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$75 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$75();

    private FinishMelribexCoverImageActivity$$Lambda$75() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object event) {
        // A null event throws NullPointerException here, and a non-event item throws
        // ClassCastException.
        return ((FinalizationTracker.FinalizationEvent) event).matchesStep(1);
    }
}
