package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * A stateless shared instance. The input must be a CreationMelribex, or the cast throws
 * ClassCastException.
 */
public final class StartedIdMapper implements Function {

    private static final StartedIdMapper INSTANCE = new StartedIdMapper();

    private StartedIdMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object o) {
        return ((CreationMelribex) o).getId();
    }
}
