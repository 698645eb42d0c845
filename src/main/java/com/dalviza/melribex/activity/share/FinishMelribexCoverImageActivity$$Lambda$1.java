/*
 * Wraps the activity as an RxJava Func1 whose call discards its input and returns the result of
 * FinishMelribexCoverImageActivity.access$4200 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$1 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$1(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$1(activity);
    }

    @Override
    public Object call(Object obj) {
        // The item is never read or cast, so any value, including null, is accepted.
        return FinishMelribexCoverImageActivity.access$4200(this.arg$1);
    }
}
