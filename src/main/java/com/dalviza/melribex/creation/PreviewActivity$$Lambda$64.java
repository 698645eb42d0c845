/*
 * Stateless Func1 with one shared instance that maps each emitted Optional through
 * PreviewActivity.access$9300 and returns its result.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;


import rx.functions.Func1;

final /* synthetic */ class PreviewActivity$$Lambda$64 implements Func1 {
    private static final PreviewActivity$$Lambda$64 instance = new PreviewActivity$$Lambda$64();

    private PreviewActivity$$Lambda$64() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Only the Optional is passed on, and a non-Optional item fails the cast.
        return PreviewActivity.access$9300((Optional) obj);
    }
}
