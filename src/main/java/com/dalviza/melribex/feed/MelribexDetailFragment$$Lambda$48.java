/*
 * Maps each String item through the static normalizeLocation. It holds no state, so every
 * lambdaFactory$ call returns the same single instance.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailFragment$$Lambda$48 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$48 instance = new MelribexDetailFragment$$Lambda$48();

    private MelribexDetailFragment$$Lambda$48() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.normalizeLocation((String) obj);
    }
}
