/*
 * Wraps the activity as an RxJava Action1 that ignores each emitted item and calls
 * FinishMelribexCoverImageActivity.access$4300 on the held activity.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$2 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$2(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$2(activity);
    }

    @Override
    public void call(Object obj) {
        // The item is neither read nor cast, so any value or null triggers the call.
        FinishMelribexCoverImageActivity.access$4300(this.arg$1);
    }
}
