/*
 * Func1 copying an emitted List into a new HashSet, which drops duplicates and order; for example
 * [a, b, a] becomes a set of a and b.
 */
package com.dalviza.melribex.api.dm;

import java.util.HashSet;
import java.util.List;

import rx.functions.Func1;

public final class DirectMessageApi$$Lambda$3 implements Func1 {
    private static final DirectMessageApi$$Lambda$3 instance = new DirectMessageApi$$Lambda$3();

    private DirectMessageApi$$Lambda$3() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object ids) {
        return new HashSet((List) ids);
    }
}
