/*
 * Maps each String through the static lambda$setUpAutoSharing$27; nothing is captured, so one
 * shared instance is reused.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$53 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$53 instance = new FinishMelribexCoverImageActivity$$Lambda$53();

    private FinishMelribexCoverImageActivity$$Lambda$53() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Input of another type throws ClassCastException at the cast; null is passed to the
        // target method.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$27((String) obj);
    }
}
