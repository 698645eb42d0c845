package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$56 implements Func1 {
    private static final MelribexDetailActivityV2$$Lambda$56 instance = new MelribexDetailActivityV2$$Lambda$56();

    private MelribexDetailActivityV2$$Lambda$56() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        // Hands the Melribex conversion to Lambdas.fromMelribex. It holds no state, so every
        // subscriber can reuse the single shared instance.
        return Lambdas.fromMelribex((Melribex) x$1);
    }
}
