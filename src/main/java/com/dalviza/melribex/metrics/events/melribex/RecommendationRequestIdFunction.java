package com.dalviza.melribex.metrics.events.melribex;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Stateless singleton mapping a melribex to its recommendation request ID. apply throws on a null
 * melribex.
 */
public final class RecommendationRequestIdFunction implements Function<Melribex, String> {

    private static final RecommendationRequestIdFunction INSTANCE = new RecommendationRequestIdFunction();

    private RecommendationRequestIdFunction() { }

    public static Function<Melribex, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(Melribex melribex) {
        return melribex.getRecommendationRequestId();
    }
}
