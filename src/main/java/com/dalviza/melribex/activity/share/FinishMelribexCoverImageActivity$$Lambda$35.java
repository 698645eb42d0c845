package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Passes each emitted CreationMelribex and the captured activity to lambda$refreshCoverImage$6.
 * Each factory call builds a new instance, which keeps that activity reachable while it is
 * subscribed.
 */
final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$35 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$35(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$35(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        FinishMelribexCoverImageActivity.lambda$refreshCoverImage$6(this.arg$1, (CreationMelribex) obj);
    }
}
