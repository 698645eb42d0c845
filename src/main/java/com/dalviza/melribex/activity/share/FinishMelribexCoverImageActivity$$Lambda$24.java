/*
 * Wraps the activity as an RxJava Action1 that ignores each item and calls
 * FinishMelribexCoverImageActivity.access$6500 on the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$24 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$24(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$24(activity);
    }

    @Override
    public void call(Object obj) {
        // The emitted item is unused and uncast, so its type never matters here.
        FinishMelribexCoverImageActivity.access$6500(this.arg$1);
    }
}
