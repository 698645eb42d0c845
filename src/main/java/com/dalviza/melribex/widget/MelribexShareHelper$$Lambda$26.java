package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Maps a Melribex to its creator. It captures nothing, so one instance is shared, and a null
 * input throws NullPointerException.
 */
final class MelribexShareHelper$$Lambda$26 implements Function {
    private static final MelribexShareHelper$$Lambda$26 instance = new MelribexShareHelper$$Lambda$26();

    private MelribexShareHelper$$Lambda$26() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object melribex) {
        return ((Melribex) melribex).getCreatedBy();
    }
}
