/*
 * Supplies one shared Annimon Stream Function that parses each String into a java.util.UUID.
 */
package com.dalviza.melribex.activity.share;

import com.annimon.stream.function.Function;

import java.util.UUID;

final class FinishMelribexCoverImageActivity$$Lambda$70 implements Function {
    private static final FinishMelribexCoverImageActivity$$Lambda$70 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$70();

    private FinishMelribexCoverImageActivity$$Lambda$70() {
    }

    public static Function create() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object id) {
        // The string must be in the standard hyphenated UUID form; malformed text throws
        // IllegalArgumentException and null throws NullPointerException.
        return UUID.fromString((String) id);
    }
}
