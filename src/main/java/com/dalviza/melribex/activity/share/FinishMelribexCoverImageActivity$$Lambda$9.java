/*
 * A stateless Func1 that casts each incoming object to MotionEvent and returns whatever
 * FinishMelribexCoverImageActivity.access$5000 gives for it.
 */
package com.dalviza.melribex.activity.share;

import android.view.MotionEvent;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$9 implements Func1 {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    private static final FinishMelribexCoverImageActivity$$Lambda$9 instance = new FinishMelribexCoverImageActivity$$Lambda$9();

    private FinishMelribexCoverImageActivity$$Lambda$9() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$5000((MotionEvent) obj);
    }
}
