/*
 * Binds a FinishMelribexCoverImageActivity into an RxJava Action1 that hands each
 * FinalizationTracker.FinalizationEvent, together with the activity, to access$10300.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.FinalizationTracker;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$73 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$73(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$73(activity);
    }

    @Override
    public final void call(Object obj) {
        // Any other item type fails the cast with ClassCastException, while null passes through to
        // access$10300.
        FinishMelribexCoverImageActivity.access$10300(this.activity, (FinalizationTracker.FinalizationEvent) obj);
    }
}
