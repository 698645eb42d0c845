package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * A stateless shared instance. The input must be a CreationMelribex, or the cast throws
 * ClassCastException.
 */
public final class CreationIdMapper implements Function {

    private static final CreationIdMapper INSTANCE = new CreationIdMapper();

    private CreationIdMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object o) {
        return ((CreationMelribex) o).getId();
    }
}
