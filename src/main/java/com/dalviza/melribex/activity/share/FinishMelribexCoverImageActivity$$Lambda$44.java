/*
 * Maps each input to the result of lambda$setUpCoverImageRT$16 on the captured activity; the input
 * plays no part in the result.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$44 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$44(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call returns a new function bound to the passed activity, which stays reachable while
     * the function is referenced.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$44(finishMelribexCoverImageActivity);
    }

    @Override
    public Object call(Object obj) {
        // No cast is made on the argument, so any type or null is accepted.
        return FinishMelribexCoverImageActivity.lambda$setUpCoverImageRT$16(this.arg$1);
    }
}
