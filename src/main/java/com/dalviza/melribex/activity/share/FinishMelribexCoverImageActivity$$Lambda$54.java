/*
 * Maps each emitted String, with the captured activity, to the result of
 * lambda$setUpAutoSharing$29.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$54 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$54(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call creates a new function bound to the passed activity, which stays reachable while
     * the function is referenced.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$54(finishMelribexCoverImageActivity);
    }

    @Override
    public Object call(Object obj) {
        // A value that is not a String throws ClassCastException here; null passes the cast
        // unchanged.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$29(this.arg$1, (String) obj);
    }
}
