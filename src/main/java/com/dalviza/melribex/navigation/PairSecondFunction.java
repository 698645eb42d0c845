/*
 * Stateless shared Function that returns the second element of an android.util.Pair; in handlerMap
 * entries that element is the route priority.
 */
package com.dalviza.melribex.navigation;

import android.util.Pair;

import com.annimon.stream.function.Function;

public final class PairSecondFunction implements Function {
    private static final PairSecondFunction INSTANCE = new PairSecondFunction();

    private PairSecondFunction() {
    }

    public static Function get() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object pair) {
        return ((Pair) pair).second;
    }
}
