package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Maps a melribex to its moment list for the non-empty check that follows.
 */
final class AbstractCreationActivity$$Lambda$8 implements Function {
    private static final AbstractCreationActivity$$Lambda$8 instance = new AbstractCreationActivity$$Lambda$8();

    private AbstractCreationActivity$$Lambda$8() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object x) {
        return ((CreationMelribex) x).getMoments();
    }
}
