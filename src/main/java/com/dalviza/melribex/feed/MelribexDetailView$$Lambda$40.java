/*
 * Stateless Predicate that casts each element to RichText and keeps it only when access$8000
 * returns true for it. lambdaFactory$ always returns the same static instance.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.melribex.RichText;

final class MelribexDetailView$$Lambda$40 implements Predicate {
    private static final MelribexDetailView$$Lambda$40 instance = new MelribexDetailView$$Lambda$40();

    private MelribexDetailView$$Lambda$40() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        return MelribexDetailView.access$8000((RichText) obj);
    }
}
