package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Stateless, so one shared instance serves every caller. apply throws on a null melribex.
 */
public final class MelribexIdFunction implements Function<Melribex, String> {

    private static final MelribexIdFunction INSTANCE = new MelribexIdFunction();

    private MelribexIdFunction() { }

    public static Function<Melribex, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(Melribex melribex) {
        return melribex.getId();
    }
}
