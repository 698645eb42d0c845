/*
 * Wraps the activity as an RxJava Func2 that passes only its first argument, as a Float, to
 * FinishMelribexCoverImageActivity.access$5200 and returns the result.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func2;

final class FinishMelribexCoverImageActivity$$Lambda$11 implements Func2 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$11(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func2 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$11(activity);
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // The second argument is dropped unread, so callers must put the Float first.
        return FinishMelribexCoverImageActivity.access$5200(this.arg$1, (Float) obj);
    }
}
