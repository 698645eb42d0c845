/*
 * Wraps the activity as an RxJava Action1 that passes each Float item, with the held activity, to
 * FinishMelribexCoverImageActivity.access$5300 and returns nothing.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$12 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$12(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$12(activity);
    }

    @Override
    public void call(Object obj) {
        // A non-Float item throws ClassCastException here, before the activity method runs.
        FinishMelribexCoverImageActivity.access$5300(this.arg$1, (Float) obj);
    }
}
