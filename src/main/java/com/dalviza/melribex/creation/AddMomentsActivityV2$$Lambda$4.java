package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Holds no state, so one shared instance is reused. The CreationMelribex cast runs first; the
 * hasValue result is returned as is.
 */
final class AddMomentsActivityV2$$Lambda$4 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$4 instance = new AddMomentsActivityV2$$Lambda$4();

    private AddMomentsActivityV2$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
