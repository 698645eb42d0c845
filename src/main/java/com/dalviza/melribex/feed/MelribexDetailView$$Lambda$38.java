package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;

final class MelribexDetailView$$Lambda$38 implements Function {
    private static final MelribexDetailView$$Lambda$38 instance = new MelribexDetailView$$Lambda$38();

    private MelribexDetailView$$Lambda$38() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // Returns the creator as given, even null; a null Melribex itself throws
        // NullPointerException.
        return ((Melribex) obj).getCreatedBy();
    }
}
