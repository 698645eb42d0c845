package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Maps a Melribex to its source. It captures nothing, so the single shared instance is reused on
 * every create().
 */
final class MelribexShareHelper$$Lambda$30 implements Function {
    private static final MelribexShareHelper$$Lambda$30 instance = new MelribexShareHelper$$Lambda$30();

    private MelribexShareHelper$$Lambda$30() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object melribex) {
        return ((Melribex) melribex).getSource();
    }
}
