/*
 * Maps each String through the static lambda$setUpAutoSharing$23, reusing one instance since no
 * state is captured.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$49 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$49 instance = new FinishMelribexCoverImageActivity$$Lambda$49();

    private FinishMelribexCoverImageActivity$$Lambda$49() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A value of another type throws ClassCastException here; null passes through to the
        // target method.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$23((String) obj);
    }
}
