/*
 * Wraps the activity as an RxJava Action1 that forwards each Float item, with the held activity,
 * to FinishMelribexCoverImageActivity.access$5800.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$17 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$17(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$17(activity);
    }

    @Override
    public void call(Object obj) {
        // Nothing is returned; a non-Float item throws ClassCastException at the cast.
        FinishMelribexCoverImageActivity.access$5800(this.arg$1, (Float) obj);
    }
}
