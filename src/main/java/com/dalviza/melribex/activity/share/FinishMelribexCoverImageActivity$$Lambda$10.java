package com.dalviza.melribex.activity.share;

import android.view.MotionEvent;


import rx.functions.Func1;

/**
 * Wraps the activity as an RxJava Func1 that hands each MotionEvent, with the held activity, to
 * FinishMelribexCoverImageActivity.access$5100 and returns its result.
 */
final class FinishMelribexCoverImageActivity$$Lambda$10 implements Func1 {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$10(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    public static Func1 lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$10(activity);
    }

    @Override
    public Object call(Object obj) {
        // A value that is not a MotionEvent throws ClassCastException at the cast; null passes it
        // through.
        return FinishMelribexCoverImageActivity.access$5100(this.arg$1, (MotionEvent) obj);
    }
}
