package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Captures nothing, so the factory always returns the one shared instance; the result is
 * Lambdas.notNull of the CreationMelribex.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$14 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$14 instance = new AddMomentsActivityV2$$Lambda$14();

    private AddMomentsActivityV2$$Lambda$14() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
