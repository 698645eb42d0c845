/*
 * Maps every input to the result of lambda$setUpAutoSharing$33 on the captured activity, so the
 * output depends only on that activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$57 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$57(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call returns a new function holding the given activity, which stays reachable while the
     * function is referenced.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$57(finishMelribexCoverImageActivity);
    }

    @Override
    public Object call(Object obj) {
        // The argument is never read or cast, so null or a value of any type is accepted.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$33(this.arg$1);
    }
}
