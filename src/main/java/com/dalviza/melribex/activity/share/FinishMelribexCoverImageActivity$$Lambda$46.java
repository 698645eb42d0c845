/*
 * Maps each String through the static lambda$onActivityResult$19, using one shared instance since
 * no state is captured.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$46 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$46 instance = new FinishMelribexCoverImageActivity$$Lambda$46();

    private FinishMelribexCoverImageActivity$$Lambda$46() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Input of another type fails with ClassCastException at the cast; null reaches the target
        // method unchanged.
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$19((String) obj);
    }
}
