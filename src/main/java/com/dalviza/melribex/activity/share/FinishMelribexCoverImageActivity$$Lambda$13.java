/*
 * Wraps the activity as an RxJava Func1 that maps each Float item through
 * FinishMelribexCoverImageActivity.access$5400, with the held activity, and returns that result.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$13 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$13(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$13(activity);
    }

    @Override
    public Object call(Object obj) {
        // Only a Float or null passes the cast; any other type throws ClassCastException.
        return FinishMelribexCoverImageActivity.access$5400(this.arg$1, (Float) obj);
    }
}
