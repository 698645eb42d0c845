package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Stateless, so one shared instance serves every caller. apply throws on a null melribex.
 */
public final class MelribexSourceFunction implements Function<Melribex, String> {

    private static final MelribexSourceFunction INSTANCE = new MelribexSourceFunction();

    private MelribexSourceFunction() { }

    public static Function<Melribex, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(Melribex melribex) {
        return melribex.getSource();
    }
}
