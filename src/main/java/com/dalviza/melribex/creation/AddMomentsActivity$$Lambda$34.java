package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Maps a CreationMelribex to whether it has moments; a null input throws NullPointerException, so
 * nulls must be filtered earlier.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$34 implements Function {
    private static final AddMomentsActivity$$Lambda$34 instance = new AddMomentsActivity$$Lambda$34();

    private AddMomentsActivity$$Lambda$34() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return Boolean.valueOf(((CreationMelribex) obj).hasMoments());
    }
}
