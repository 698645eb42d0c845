package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Returns Lambdas.isNotNull as a boxed Boolean for each CreationMelribex; stateless, so a single
 * shared instance is reused.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$22 implements Func1 {
    private static final AddMomentsActivity$$Lambda$22 instance = new AddMomentsActivity$$Lambda$22();

    private AddMomentsActivity$$Lambda$22() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(Lambdas.isNotNull((CreationMelribex) obj));
    }
}
