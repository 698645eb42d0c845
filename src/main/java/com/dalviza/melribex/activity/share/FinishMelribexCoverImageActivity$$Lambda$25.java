package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func2;

final class FinishMelribexCoverImageActivity$$Lambda$25 implements Func2 {
    private static final FinishMelribexCoverImageActivity$$Lambda$25 instance = new FinishMelribexCoverImageActivity$$Lambda$25();

    private FinishMelribexCoverImageActivity$$Lambda$25() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Uses only the first argument, cast to CreationMelribex; the second argument is
        // discarded and, unlike the first, never type-checked.
        return FinishMelribexCoverImageActivity.access$11400((CreationMelribex) obj);
    }
}
