package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Stateless and shared. Returns the result of Lambdas.isNotNull after casting, so a non-Melribex
 * input throws ClassCastException.
 */
final class MelribexDetailViewAdapter$$Lambda$17 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$17 instance = new MelribexDetailViewAdapter$$Lambda$17();

    private MelribexDetailViewAdapter$$Lambda$17() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Lambdas.isNotNull((Melribex) obj);
    }
}
