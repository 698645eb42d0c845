/*
 * Maps each input to whatever lambda$onActivityResult$15 returns for the captured activity,
 * regardless of the input.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$43 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$43(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        this.arg$1 = finishMelribexCoverImageActivity;
    }

    /**
     * Each call creates a new function bound to the given activity, keeping it reachable while
     * referenced.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity finishMelribexCoverImageActivity) {
        return new FinishMelribexCoverImageActivity$$Lambda$43(finishMelribexCoverImageActivity);
    }

    @Override
    public Object call(Object obj) {
        // Because the argument is ignored, neither its type nor a null value can make this call
        // fail at a cast.
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$15(this.arg$1);
    }
}
