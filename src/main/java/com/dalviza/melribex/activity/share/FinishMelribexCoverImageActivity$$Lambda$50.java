/*
 * Maps each emitted String, together with the activity captured at creation, to the result of
 * lambda$setUpAutoSharing$24.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$50 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$50(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call builds a new function holding the given activity, which stays reachable while the
     * function is referenced.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$50(finishMelribexCoverImageActivity);
    }

    @Override
    public Object call(Object obj) {
        // A non-String argument throws ClassCastException at the cast; null passes on to the
        // target method.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$24(this.arg$1, (String) obj);
    }
}
