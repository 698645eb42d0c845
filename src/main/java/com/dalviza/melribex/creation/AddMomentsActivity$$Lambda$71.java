package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Stateless mapper shared as one instance; maps each CreationMelribex to its getCreateFrom value.
 */
final class AddMomentsActivity$$Lambda$71 implements Function {
    private static final AddMomentsActivity$$Lambda$71 instance = new AddMomentsActivity$$Lambda$71();

    private AddMomentsActivity$$Lambda$71() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        return ((CreationMelribex) obj).getCreateFrom();
    }
}
