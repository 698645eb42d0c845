/*
 * Wraps the activity as an RxJava Func1 that discards its input and returns
 * FinishMelribexCoverImageActivity.access$6100 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$20 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$20(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$20(activity);
    }

    @Override
    public Object call(Object obj) {
        // Because the argument is never cast, items of any type, and null, are accepted.
        return FinishMelribexCoverImageActivity.access$6100(this.arg$1);
    }
}
