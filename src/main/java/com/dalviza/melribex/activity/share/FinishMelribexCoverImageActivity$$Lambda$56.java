/*
 * Passes each emitted List, with the activity captured at creation, to lambda$setUpAutoSharing$31.
 */
package com.dalviza.melribex.activity.share;

import java.util.List;

import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$56 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$56(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * A new action is built per call, and each keeps a strong reference to the given activity for
     * as long as it is kept.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$56(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // An element that is not a List throws ClassCastException at the cast; null passes through
        // unchanged.
        FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$31(this.arg$1, (List) obj);
    }
}
