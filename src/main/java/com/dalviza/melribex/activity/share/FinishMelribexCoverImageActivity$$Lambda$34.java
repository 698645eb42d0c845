package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func2;

final class FinishMelribexCoverImageActivity$$Lambda$34 implements Func2 {
    private static final FinishMelribexCoverImageActivity$$Lambda$34 instance = new FinishMelribexCoverImageActivity$$Lambda$34();

    private FinishMelribexCoverImageActivity$$Lambda$34() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Only the second argument is used, cast to CreationMelribex; the first is ignored, so
        // the caller's argument order matters.
        return FinishMelribexCoverImageActivity.access$11500((CreationMelribex) obj2);
    }
}
