package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Forwards each CreationMelribex and the captured activity to lambda$setUpACRenderJob$34. The
 * strong reference keeps the activity from being collected while this action stays referenced.
 */
final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$58 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$58(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$58(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        FinishMelribexCoverImageActivity.lambda$setUpACRenderJob$34(this.arg$1, (CreationMelribex) obj);
    }
}
