package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


/**
 * Single shared instance with no fields. It answers only through Lambdas.isNotNull on the cast
 * CreationMelribex.
 */
final /* synthetic */ class PreviewActivity$$Lambda$57 implements Predicate {
    private static final PreviewActivity$$Lambda$57 instance = new PreviewActivity$$Lambda$57();

    private PreviewActivity$$Lambda$57() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
