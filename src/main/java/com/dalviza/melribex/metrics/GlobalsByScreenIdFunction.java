package com.dalviza.melribex.metrics;

import com.annimon.stream.function.Function;

/**
 * A singleton function that swaps incoming globals for the globals MetricsGlobals finds under the
 * same screen id. When the screen id is empty, it passes null to that lookup. The input itself
 * must not be null, because its getScreenId is called.
 */
public final class GlobalsByScreenIdFunction implements Function<TrackingGlobals, TrackingGlobals> {

    private static final GlobalsByScreenIdFunction INSTANCE = new GlobalsByScreenIdFunction();

    private GlobalsByScreenIdFunction() {}

    public static Function<TrackingGlobals, TrackingGlobals> get() {
        return INSTANCE;
    }

    @Override
    public final TrackingGlobals apply(final TrackingGlobals missingGlobals) {
        return MetricsGlobals.findGlobalsByScreenId(missingGlobals.getScreenId().orElse(null));
    }
}
