package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Holds no state, so one shared instance is returned to every caller.
 */
final class PreviewActivity$$Lambda$1 implements Func1 {

    private static final PreviewActivity$$Lambda$1 instance = new PreviewActivity$$Lambda$1();

    private PreviewActivity$$Lambda$1() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // The result is whatever Lambdas.isNotNull reports for the melribex. Any other type
        // throws ClassCastException.
        return Lambdas.isNotNull((CreationMelribex) obj);
    }

}
