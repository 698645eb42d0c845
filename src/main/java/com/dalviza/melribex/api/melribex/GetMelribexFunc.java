package com.dalviza.melribex.api.melribex;

import android.util.Pair;

import rx.functions.Func1;

/**
 * Stateless singleton that returns the second element of a Pair, which is the Melribex in this
 * pipeline.
 */
final class GetMelribexFunc implements Func1 {
    private static final GetMelribexFunc INSTANCE;

    private GetMelribexFunc() {
        super();
    }

    public final Object call(final Object o) {
        return ((Pair) o).second;
    }

    public static Func1 get() {
        return GetMelribexFunc.INSTANCE;
    }

    static {
        INSTANCE = new GetMelribexFunc();
    }
}
