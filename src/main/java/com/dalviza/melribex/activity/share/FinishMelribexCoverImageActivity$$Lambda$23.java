/*
 * Wraps the activity as an RxJava Func1 that discards its input and returns
 * FinishMelribexCoverImageActivity.access$6400 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$23 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$23(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    /**
     * Each call returns a new instance bound to the given activity.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$23(activity);
    }

    @Override
    public Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$6400(this.arg$1);
    }
}
