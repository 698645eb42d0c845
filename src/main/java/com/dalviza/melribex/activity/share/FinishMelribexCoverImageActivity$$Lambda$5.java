package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

/**
 * Hands each emitted FinishMelribexCoverImageActivity.MelribexPrivacy value, with the captured
 * activity, to lambda$setUpPrivacySpinner$5. An element of another type throws ClassCastException
 * at the cast.
 */
final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$5 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$5(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$5(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        FinishMelribexCoverImageActivity.lambda$setUpPrivacySpinner$5(this.arg$1, (FinishMelribexCoverImageActivity.MelribexPrivacy) obj);
    }
}
