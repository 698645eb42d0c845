/*
 * Forwards each emitted List, with the activity captured at creation, to
 * lambda$setUpAutoSharing$26.
 */
package com.dalviza.melribex.activity.share;

import java.util.List;

import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$52 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$52(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Builds a new action on every call, each holding a strong reference to the given activity
     * while the action is kept.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$52(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // An element that is not a List throws ClassCastException at the cast; null passes through
        // unchanged.
        FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$26(this.arg$1, (List) obj);
    }
}
