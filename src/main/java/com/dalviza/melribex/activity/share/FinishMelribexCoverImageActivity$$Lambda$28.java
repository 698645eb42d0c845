/*
 * Wraps the activity as an RxJava Func1 that discards its input and returns
 * FinishMelribexCoverImageActivity.access$6700 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$28 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$28(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$28(activity);
    }

    @Override
    public Object call(Object obj) {
        // The input type is never checked, so any item, or null, reaches this call.
        return FinishMelribexCoverImageActivity.access$6700(this.arg$1);
    }
}
