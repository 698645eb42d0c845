/*
 * Calls lambda$onActivityResult$14 on the captured activity for each emitted value, discarding
 * that value.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$42 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$42(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * A new action is built per call, each keeping a strong reference to the activity passed in.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$42(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // The emitted object is never cast or used, so values of any type, and null, all cause the
        // same call.
        FinishMelribexCoverImageActivity.lambda$onActivityResult$14(this.arg$1);
    }
}
