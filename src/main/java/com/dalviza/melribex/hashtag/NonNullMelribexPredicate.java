/*
 * Stateless singleton predicate that passes a melribex only when it is not null, leaving the check
 * to Lambdas.isNotNull.
 */
package com.dalviza.melribex.hashtag;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.rx.Lambdas;

final class NonNullMelribexPredicate implements Predicate<Melribex> {
    private static final NonNullMelribexPredicate INSTANCE = new NonNullMelribexPredicate();
    private NonNullMelribexPredicate() {
    }
    public static Predicate<Melribex> getInstance() {
        return INSTANCE;
    }
    @Override
    public boolean test(Melribex value) {
        return Lambdas.isNotNull(value);
    }
}
