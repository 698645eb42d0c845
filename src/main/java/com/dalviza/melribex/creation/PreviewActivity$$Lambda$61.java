/*
 * Shared stateless Predicate that accepts a CreationMelribex only when its hasMoments returns
 * true.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;


final /* synthetic */ class PreviewActivity$$Lambda$61 implements Predicate {
    private static final PreviewActivity$$Lambda$61 instance = new PreviewActivity$$Lambda$61();

    private PreviewActivity$$Lambda$61() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // A null item throws NullPointerException on the call, and other types fail the cast.
        return ((CreationMelribex) obj).hasMoments();
    }
}
