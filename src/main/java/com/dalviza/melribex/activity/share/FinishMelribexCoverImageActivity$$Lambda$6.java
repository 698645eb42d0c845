/*
 * Maps every input to the result of the static lambda$setUpPrivacySpinner$6, ignoring the input;
 * one shared instance is reused.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$6 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$6 instance = new FinishMelribexCoverImageActivity$$Lambda$6();

    private FinishMelribexCoverImageActivity$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // The argument is neither read nor cast, so any type and null give the same call.
        return FinishMelribexCoverImageActivity.lambda$setUpPrivacySpinner$6();
    }
}
