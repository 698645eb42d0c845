package com.dalviza.melribex.widget;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;


/**
 * Stateless shared mapping function from a Melribex to its creator.
 */
final class MelribexShareHelper$$Lambda$42 implements Function {
    private static final MelribexShareHelper$$Lambda$42 instance = new MelribexShareHelper$$Lambda$42();

    private MelribexShareHelper$$Lambda$42() {
    }

    public static Function $default$instance() {
        return instance;
    }

    @Override
    public final Object apply(Object arg0) {
        // Cast fails for non-Melribex input; a null element throws NullPointerException.
        return ((Melribex) arg0).getCreatedBy();
    }
}
