/*
 * Wraps the activity as an RxJava Action1 that forwards each Boolean item, with the held activity,
 * to FinishMelribexCoverImageActivity.access$4400.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$3 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$3(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$3(activity);
    }

    @Override
    public void call(Object obj) {
        // A non-Boolean item throws ClassCastException at this cast; null passes it.
        FinishMelribexCoverImageActivity.access$4400(this.arg$1, (Boolean) obj);
    }
}
