/*
 * Stateless RxJava Func1 that sends each MotionEvent to the static
 * FinishMelribexCoverImageActivity.access$5600 and returns its result; it holds no activity.
 */
package com.dalviza.melribex.activity.share;

import android.view.MotionEvent;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$15 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$15 instance = new FinishMelribexCoverImageActivity$$Lambda$15();

    private FinishMelribexCoverImageActivity$$Lambda$15() {
    }

    /**
     * Returns the one shared instance, which works because nothing is captured.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$5600((MotionEvent) obj);
    }
}
