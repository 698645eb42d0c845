/*
 * Forwards each emitted String, with the captured activity, to lambda$onActivityResult$10.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$39 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$39(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call returns a new instance bound to the passed activity, which stays reachable while
     * this action is referenced.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$39(finishMelribexCoverImageActivity);
    }

    @Override
    public void call(Object obj) {
        // A non-String element fails here with ClassCastException, while null passes the cast and
        // reaches the target method.
        FinishMelribexCoverImageActivity.lambda$onActivityResult$10(this.arg$1, (String) obj);
    }
}
