package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


final /* synthetic */ class PreviewActivity$1$$Lambda$1 implements Predicate {
    private static final PreviewActivity$1$$Lambda$1 instance = new PreviewActivity$1$$Lambda$1();

    private PreviewActivity$1$$Lambda$1() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // Stateless shared predicate that is true only for a non-null melribex. A chained
        // consumer therefore never receives null.
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
