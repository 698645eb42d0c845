/*
 * Supplies one shared RxJava Func1 that tests whether an event is a
 * FinalizationTracker.FinishedEvent, returning a Boolean.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$66 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$66 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$66();

    private FinishMelribexCoverImageActivity$$Lambda$66() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object event) {
        // For example, a FinishedEvent yields Boolean.TRUE, while any other event type, or null,
        // yields Boolean.FALSE, since isInstance(null) is false.
        return Boolean.valueOf(FinalizationTracker.FinishedEvent.class.isInstance((FinalizationTracker.FinalizationEvent) event));
    }
}
