package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * One shared instance, since nothing is captured; the value is cast to CreationMelribex before
 * Lambdas.isNotNull sees it.
 */
final class AddMomentsActivity$$Lambda$45 implements Func1 {
    private static final AddMomentsActivity$$Lambda$45 instance = new AddMomentsActivity$$Lambda$45();

    private AddMomentsActivity$$Lambda$45() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
