/*
 * Tests each emitted RenderJob with Lambdas.isNotNull and returns that result, so it can act as a
 * filter; nothing is captured, so one instance is shared.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.creation.finalize.RenderJob;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$59 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$59 instance = new FinishMelribexCoverImageActivity$$Lambda$59();

    private FinishMelribexCoverImageActivity$$Lambda$59() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object renderJob) {
        // A value that is not a RenderJob throws ClassCastException at the cast, while null passes
        // the cast and reaches isNotNull.
        return Lambdas.isNotNull((RenderJob) renderJob);
    }
}
