package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$26 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$26 instance = new FinishMelribexCoverImageActivity$$Lambda$26();

    private FinishMelribexCoverImageActivity$$Lambda$26() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object melribex) {
        // Shared stateless predicate; a null passes the CreationMelribex cast and reaches
        // Lambdas.isNotNull, while a value of another type throws first.
        return Lambdas.isNotNull((CreationMelribex) melribex);
    }
}
