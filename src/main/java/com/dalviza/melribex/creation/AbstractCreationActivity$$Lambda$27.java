/*
 * Predicate used by access$5700 inside currentMelribex.filter. access$5800 tests whether the
 * captured index is below the melribex's moment count, so index 4 with 5 moments passes and 5
 * fails.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Holds the index so the current melribex can be tested against it.
 */
final class AbstractCreationActivity$$Lambda$27 implements Predicate {
    private final Number arg$1;

    private AbstractCreationActivity$$Lambda$27(Number number) {
        this.arg$1 = number;
    }

    public static Predicate lambdaFactory$(Number number) {
        return new AbstractCreationActivity$$Lambda$27(number);
    }

    @Override
    public final boolean test(Object x) {
        return AbstractCreationActivity.access$5800(this.arg$1, (CreationMelribex) x);
    }
}
