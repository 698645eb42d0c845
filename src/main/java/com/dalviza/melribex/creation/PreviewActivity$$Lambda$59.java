/*
 * Stateless Predicate with one shared instance, which lambdaFactory$ returns instead of allocating
 * a new one.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


final /* synthetic */ class PreviewActivity$$Lambda$59 implements Predicate {
    private static final PreviewActivity$$Lambda$59 instance = new PreviewActivity$$Lambda$59();

    private PreviewActivity$$Lambda$59() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // Returns whatever Lambdas.isNotNull gives for the item, and an item that is not a
        // CreationMelribex throws ClassCastException first.
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
