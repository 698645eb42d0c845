package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.rx.Lambdas;

/**
 * Ids rejected by Lambdas.notEmpty never reach the discard step.
 */
final class AbstractCreationActivity$$Lambda$5 implements Predicate {
    private static final AbstractCreationActivity$$Lambda$5 instance = new AbstractCreationActivity$$Lambda$5();

    private AbstractCreationActivity$$Lambda$5() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object x) {
        return Lambdas.notEmpty((String) x);
    }
}
