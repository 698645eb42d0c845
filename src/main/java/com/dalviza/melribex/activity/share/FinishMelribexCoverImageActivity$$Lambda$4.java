/*
 * Runs lambda$setPrivacySelection$4 on the captured activity each time a value arrives, ignoring
 * the value itself.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$4 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$4(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * A new action is built per call because each one must hold the activity it was given.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$4(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // The emitted object is never read or cast, so any value, including null, triggers the
        // same call.
        FinishMelribexCoverImageActivity.lambda$setPrivacySelection$4(this.arg$1);
    }
}
