package com.dalviza.melribex.api.melribex;

import com.annimon.stream.function.Function;

import java.util.List;

final /* synthetic */ class MelribexApi$$Lambda$31 implements Function {
    private static final MelribexApi$$Lambda$31 instance = new MelribexApi$$Lambda$31();

    private MelribexApi$$Lambda$31() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object melribexes) {
        // Takes the first melribex's recommendation request id; only reached after the non-empty
        // check.
        return MelribexApi.access$6200((List) melribexes);
    }
}
