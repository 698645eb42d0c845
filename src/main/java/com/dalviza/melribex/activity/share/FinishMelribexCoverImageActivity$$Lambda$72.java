/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Func1 that maps each finalization event
 * through access$10200, which receives the activity as well.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$72 implements Func1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$72(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Func1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$72(activity);
    }

    @Override
    public final Object call(Object obj) {
        // Whatever access$10200 returns becomes the emitted value downstream; a
        // non-FinalizationEvent item throws ClassCastException first.
        return FinishMelribexCoverImageActivity.access$10200(this.activity, (FinalizationTracker.FinalizationEvent) obj);
    }
}
