package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

/**
 * Maps a melribex to its id. It has no state, so one shared instance is reused.
 */
final class AbstractCreationActivity$$Lambda$4 implements Function {
    private static final AbstractCreationActivity$$Lambda$4 instance = new AbstractCreationActivity$$Lambda$4();

    private AbstractCreationActivity$$Lambda$4() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object x) {
        return AbstractCreationActivity.access$4200((CreationMelribex) x);
    }
}
