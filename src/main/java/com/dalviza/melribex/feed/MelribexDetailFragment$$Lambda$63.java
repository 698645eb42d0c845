package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * A single shared instance serves every caller because nothing is captured. Each Melribex is
 * mapped through the static toMelribexItem.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$63 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$63 instance = new MelribexDetailFragment$$Lambda$63();

    private MelribexDetailFragment$$Lambda$63() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.toMelribexItem((Melribex) obj);
    }
}
