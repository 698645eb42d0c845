/*
 * A shared Func1 that maps any emitted value to null.
 */
package com.dalviza.melribex.api.melribex;


import rx.functions.Func1;

public final /* synthetic */ class MelribexApi$$Lambda$16 implements Func1 {
    /**
     * One instance serves every caller because the function captures nothing.
     */
    private static final MelribexApi$$Lambda$16 instance = new MelribexApi$$Lambda$16();

    private MelribexApi$$Lambda$16() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return null;
    }
}
