package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

/**
 * Captures nothing, so the one static instance is reused. A value that is not a CreationMelribex
 * throws ClassCastException at the cast.
 */
final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$37 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$37 instance = new FinishMelribexCoverImageActivity$$Lambda$37();

    private FinishMelribexCoverImageActivity$$Lambda$37() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return FinishMelribexCoverImageActivity.lambda$onActivityResult$8((CreationMelribex) obj);
    }
}
