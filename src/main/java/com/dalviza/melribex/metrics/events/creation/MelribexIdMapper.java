package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * A stateless shared instance. The input must be a Melribex, or the cast throws
 * ClassCastException.
 */
public final class MelribexIdMapper implements Function {

    private static final MelribexIdMapper INSTANCE = new MelribexIdMapper();

    private MelribexIdMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object o) {
        return ((Melribex) o).getId();
    }
}
