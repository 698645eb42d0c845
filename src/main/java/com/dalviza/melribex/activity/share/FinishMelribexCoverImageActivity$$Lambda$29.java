/*
 * Wraps the activity as an RxJava Func1 that discards its input and returns
 * FinishMelribexCoverImageActivity.access$6800 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$29 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$29(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    /**
     * A fresh instance is built on each factory call and keeps the activity in a final field.
     */
    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$29(activity);
    }

    @Override
    public Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$6800(this.arg$1);
    }
}
