/*
 * Stateless Func1 with one shared instance that maps each emitted Optional through
 * PreviewActivity.access$9200 and returns its result.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;


import rx.functions.Func1;

final /* synthetic */ class PreviewActivity$$Lambda$63 implements Func1 {
    private static final PreviewActivity$$Lambda$63 instance = new PreviewActivity$$Lambda$63();

    private PreviewActivity$$Lambda$63() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Only the Optional is passed on, and a non-Optional item fails the cast.
        return PreviewActivity.access$9200((Optional) obj);
    }
}
