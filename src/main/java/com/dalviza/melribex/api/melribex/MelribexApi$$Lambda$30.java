/*
 * A shared Predicate that passes only non-empty lists.
 */
package com.dalviza.melribex.api.melribex;

import com.annimon.stream.function.Predicate;

import java.util.List;

final /* synthetic */ class MelribexApi$$Lambda$30 implements Predicate {
    private static final MelribexApi$$Lambda$30 instance = new MelribexApi$$Lambda$30();

    private MelribexApi$$Lambda$30() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object melribexes) {
        // In access$5400 this filter runs before Lambda$31, so that get(0) is never reached on an
        // empty list.
        return MelribexApi.access$6100((List) melribexes);
    }
}
