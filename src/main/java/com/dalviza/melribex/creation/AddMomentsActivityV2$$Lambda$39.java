package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Holds no state, so one shared instance is reused. Whatever Lambdas.hasValue returns for the
 * melribex is passed back unchanged.
 */
final class AddMomentsActivityV2$$Lambda$39 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$39 instance = new AddMomentsActivityV2$$Lambda$39();

    private AddMomentsActivityV2$$Lambda$39() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
