/*
 * Wraps the activity as an RxJava Action1 that forwards each Long item, with the held activity, to
 * FinishMelribexCoverImageActivity.access$5500.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$14 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$14(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    /**
     * Each call builds a fresh instance bound to the given activity, so one instance never serves
     * two activities.
     */
    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$14(activity);
    }

    @Override
    public void call(Object obj) {
        FinishMelribexCoverImageActivity.access$5500(this.arg$1, (Long) obj);
    }
}
