/*
 * Shared stateless predicate in subscribeToMelribex, between the id mapping (Lambda$4) and the
 * discard (Lambda$6). It negates Strings.isEmpty, so a failing id leaves the Optional empty and
 * ifPresent does nothing.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.util.Strings;

/**
 * Empty or blank ids never reach the discard step.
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
        return !Strings.isEmpty((String) x);
    }
}
