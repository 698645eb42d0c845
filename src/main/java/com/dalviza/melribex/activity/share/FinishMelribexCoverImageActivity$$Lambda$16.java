/*
 * Wraps the activity as an RxJava Func1 that passes each MotionEvent and the held activity to
 * FinishMelribexCoverImageActivity.access$5700, returning its result.
 */
package com.dalviza.melribex.activity.share;

import android.view.MotionEvent;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$16 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$16(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$16(activity);
    }

    @Override
    public Object call(Object obj) {
        // The cast happens here, so a non-MotionEvent item fails with ClassCastException before
        // the activity method is reached.
        return FinishMelribexCoverImageActivity.access$5700(this.arg$1, (MotionEvent) obj);
    }
}
