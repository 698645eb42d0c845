/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that hands each finalization
 * event, together with that activity, to access$9700.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$64 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$64(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$64(activity);
    }

    @Override
    public final void call(Object obj) {
        // An item that is not a FinalizationTracker.FinalizationEvent throws ClassCastException
        // here, while a null item passes the cast unchanged.
        FinishMelribexCoverImageActivity.access$9700(this.activity, (FinalizationTracker.FinalizationEvent) obj);
    }
}
