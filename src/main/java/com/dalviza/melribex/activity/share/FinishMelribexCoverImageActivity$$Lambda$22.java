/*
 * Wraps the activity as an RxJava Action1 that ignores each item and calls
 * FinishMelribexCoverImageActivity.access$6300 on the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$22 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$22(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$22(activity);
    }

    @Override
    public void call(Object obj) {
        // No cast is made, so every emission, null included, runs the same call.
        FinishMelribexCoverImageActivity.access$6300(this.arg$1);
    }
}
