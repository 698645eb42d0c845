package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;


import rx.functions.Func1;

/**
 * Stateless mapping that returns Optional.isPresent for each emitted Optional. One shared
 * instance is used.
 */
final /* synthetic */ class PreviewActivity$$Lambda$6 implements Func1 {
    private static final PreviewActivity$$Lambda$6 instance = new PreviewActivity$$Lambda$6();

    private PreviewActivity$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return ((Optional) obj).isPresent();
    }
}
