/*
 * Rx function that unwraps an Optional by returning its get() value.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;


import rx.functions.Func1;

final /* synthetic */ class PreviewActivity$$Lambda$7 implements Func1 {
    /**
     * One shared, stateless instance exists, and lambdaFactory$ returns that same object on every
     * call.
     */
    private static final PreviewActivity$$Lambda$7 instance = new PreviewActivity$$Lambda$7();

    private PreviewActivity$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Casts the emitted value to Optional, so any other type throws ClassCastException.
        return ((Optional) obj).get();
    }
}
