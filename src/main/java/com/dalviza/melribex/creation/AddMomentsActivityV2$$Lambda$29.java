package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * Captures nothing; maps a CreationMelribex to hasMoments() boxed as Boolean, and a null element
 * throws NullPointerException.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$29 implements Function {
    private static final AddMomentsActivityV2$$Lambda$29 instance = new AddMomentsActivityV2$$Lambda$29();

    private AddMomentsActivityV2$$Lambda$29() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return Boolean.valueOf(((CreationMelribex) obj).hasMoments());
    }
}
