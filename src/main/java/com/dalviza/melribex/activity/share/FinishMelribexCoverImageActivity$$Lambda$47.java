/*
 * Maps each String through the static lambda$onActivityResult$20; having no captured state, it
 * reuses one instance.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$47 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$47 instance = new FinishMelribexCoverImageActivity$$Lambda$47();

    private FinishMelribexCoverImageActivity$$Lambda$47() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A value that is not a String throws ClassCastException; null passes the cast and goes to
        // the target method.
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$20((String) obj);
    }
}
