package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Captures the item so it can be paired with each melribex it is applied to.
 */
final class AbstractCreationActivity$$Lambda$19 implements Function {
    private final Object arg$1;

    private AbstractCreationActivity$$Lambda$19(Object value) {
        this.arg$1 = value;
    }

    public static Function lambdaFactory$(Object value) {
        return new AbstractCreationActivity$$Lambda$19(value);
    }

    @Override
    public final Object apply(Object x) {
        return AbstractCreationActivity.access$5300(this.arg$1, (CreationMelribex) x);
    }
}
