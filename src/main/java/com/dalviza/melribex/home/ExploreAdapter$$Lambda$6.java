/*
 * A Func1 that ignores its input and returns ExploreAdapter.lambda$null$5(). It captures nothing,
 * so lambdaFactory$ hands out one shared instance.
 */
package com.dalviza.melribex.home;

import rx.functions.Func1;

final class ExploreAdapter$$Lambda$6 implements Func1 {
    private static final ExploreAdapter$$Lambda$6 instance = new ExploreAdapter$$Lambda$6();

    private ExploreAdapter$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return ExploreAdapter.lambda$null$5();
    }
}
