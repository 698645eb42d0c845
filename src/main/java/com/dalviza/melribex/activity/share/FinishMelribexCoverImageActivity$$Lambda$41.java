/*
 * Maps each String through the static lambda$onActivityResult$13; nothing is captured, so one
 * shared instance serves all callers.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$41 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$41 instance = new FinishMelribexCoverImageActivity$$Lambda$41();

    private FinishMelribexCoverImageActivity$$Lambda$41() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Input that is not a String throws ClassCastException here; null passes the cast to the
        // target method.
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$13((String) obj);
    }
}
