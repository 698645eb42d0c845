/*
 * A Func1 predicate that casts its input to String and returns Strings.isNotBlank of it. It is
 * stateless, so lambdaFactory$ returns one shared instance.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.util.Strings;

import rx.functions.Func1;

final class ExploreAdapter$$Lambda$7 implements Func1 {
    private static final ExploreAdapter$$Lambda$7 instance = new ExploreAdapter$$Lambda$7();

    private ExploreAdapter$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Strings.isNotBlank((String) obj);
    }
}
