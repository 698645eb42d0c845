package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$30 implements Func1 {
    /**
     * Captures nothing, so one shared instance serves all callers; a non-CreationMelribex
     * argument throws ClassCastException at the cast.
     */
    private static final FinishMelribexCoverImageActivity$$Lambda$30 instance = new FinishMelribexCoverImageActivity$$Lambda$30();

    private FinishMelribexCoverImageActivity$$Lambda$30() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return FinishMelribexCoverImageActivity.access$6900((CreationMelribex) obj);
    }
}
