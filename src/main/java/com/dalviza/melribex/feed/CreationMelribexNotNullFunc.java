package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

/**
 * Stateless shared instance. A non-CreationMelribex argument fails the cast, while null passes
 * the cast and reaches Lambdas.isNotNull.
 */
final class CreationMelribexNotNullFunc implements Func1 {
    private static final CreationMelribexNotNullFunc INSTANCE = new CreationMelribexNotNullFunc();

    private CreationMelribexNotNullFunc() {
    }

    public static Func1 get() {
        return INSTANCE;
    }

    @Override
    public final Object call(final Object o) {
        return Lambdas.isNotNull((CreationMelribex) o);
    }
}
