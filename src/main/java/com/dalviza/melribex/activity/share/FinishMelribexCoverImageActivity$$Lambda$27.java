/*
 * Wraps the activity as an RxJava Func1 that discards its input and returns
 * FinishMelribexCoverImageActivity.access$6600 for the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$27 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$27(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$27(activity);
    }

    @Override
    public Object call(Object obj) {
        // The argument is dropped unread, so the result depends only on the held activity.
        return FinishMelribexCoverImageActivity.access$6600(this.arg$1);
    }
}
