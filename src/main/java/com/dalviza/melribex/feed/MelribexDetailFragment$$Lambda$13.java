/*
 * Maps each MelribexComment to whatever Lambdas.isNotNull returns for it, as an rx Func1. It keeps
 * no state, so getInstance hands every caller one shared instance.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.rx.Lambdas;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$13 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$13 INSTANCE = new MelribexDetailFragment$$Lambda$13();

    private MelribexDetailFragment$$Lambda$13() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((MelribexComment) obj);
    }
}
