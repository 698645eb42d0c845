package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


/**
 * Shared stateless predicate. The test result comes only from Lambdas.isNotNull applied to the
 * melribex, with no captured state.
 */
final /* synthetic */ class PreviewActivity$$Lambda$55 implements Predicate {
    private static final PreviewActivity$$Lambda$55 instance = new PreviewActivity$$Lambda$55();

    private PreviewActivity$$Lambda$55() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
