package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Maps a Melribex to its recommendation request id. It is stateless, so create() always returns
 * one shared instance.
 */
final class MelribexShareHelper$$Lambda$29 implements Function {
    private static final MelribexShareHelper$$Lambda$29 instance = new MelribexShareHelper$$Lambda$29();

    private MelribexShareHelper$$Lambda$29() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object melribex) {
        return ((Melribex) melribex).getRecommendationRequestId();
    }
}
