/*
 * Wraps the activity as an RxJava Action1 that forwards each String item, with the held activity,
 * to FinishMelribexCoverImageActivity.access$7000.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$31 implements Action1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$31(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Action1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$31(activity);
    }

    @Override
    public void call(Object obj) {
        // Only a String or null passes the cast; any other type throws ClassCastException before
        // the call.
        FinishMelribexCoverImageActivity.access$7000(this.arg$1, (String) obj);
    }
}
