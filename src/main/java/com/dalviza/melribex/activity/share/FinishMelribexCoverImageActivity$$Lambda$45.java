/*
 * Maps each String through the static lambda$onActivityResult$18; nothing is captured, so one
 * instance is reused everywhere.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$45 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$45 instance = new FinishMelribexCoverImageActivity$$Lambda$45();

    private FinishMelribexCoverImageActivity$$Lambda$45() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A non-String value throws ClassCastException at the cast; null is passed on to the
        // target method.
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$18((String) obj);
    }
}
