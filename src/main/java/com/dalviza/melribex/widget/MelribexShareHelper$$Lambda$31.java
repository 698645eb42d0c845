package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Maps a Melribex to its id. It is stateless, so one instance is shared, and a null input throws
 * NullPointerException.
 */
final class MelribexShareHelper$$Lambda$31 implements Function {
    private static final MelribexShareHelper$$Lambda$31 instance = new MelribexShareHelper$$Lambda$31();

    private MelribexShareHelper$$Lambda$31() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object melribex) {
        return ((Melribex) melribex).getId();
    }
}
