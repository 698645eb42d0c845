package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$33 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$33 instance = new FinishMelribexCoverImageActivity$$Lambda$33();

    private FinishMelribexCoverImageActivity$$Lambda$33() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object melribex) {
        // The CreationMelribex cast runs before Lambdas.isNotNull; a null passes it, but any
        // other type throws ClassCastException first.
        return Lambdas.isNotNull((CreationMelribex) melribex);
    }
}
