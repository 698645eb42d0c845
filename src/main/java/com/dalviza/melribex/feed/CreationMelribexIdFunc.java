package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Func1;

/**
 * Shared instance mapping a CreationMelribex to its id. Null or any other type throws.
 */
final class CreationMelribexIdFunc implements Func1 {
    private static final CreationMelribexIdFunc INSTANCE = new CreationMelribexIdFunc();

    private CreationMelribexIdFunc() {
    }

    public static Func1 get() {
        return INSTANCE;
    }

    @Override
    public final Object call(final Object o) {
        return ((CreationMelribex) o).getId();
    }
}
