/*
 * Maps each String through the static lambda$setUpAutoSharing$22; one shared instance is used
 * because nothing is captured.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$48 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$48 instance = new FinishMelribexCoverImageActivity$$Lambda$48();

    private FinishMelribexCoverImageActivity$$Lambda$48() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Non-String input throws ClassCastException at the cast, while null is handed on as is.
        return FinishMelribexCoverImageActivity.lambda$setUpAutoSharing$22((String) obj);
    }
}
