package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;


/**
 * One shared instance with no state; lambdaFactory$ always returns the same object. A null
 * Melribex throws NullPointerException at getId.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$67 implements Function {
    private static final MelribexDetailFragment$$Lambda$67 instance = new MelribexDetailFragment$$Lambda$67();

    private MelribexDetailFragment$$Lambda$67() {
    }

    @Override
    public Object apply(Object obj) {
        return ((Melribex) obj).getId();
    }

    public static Function lambdaFactory$() {
        return instance;
    }
}
