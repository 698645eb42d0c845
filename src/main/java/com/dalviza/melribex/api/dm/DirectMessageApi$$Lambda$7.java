/*
 * Func1 that passes each emitted string through Strings.trimToNull and returns the result;
 * lambdaFactory$ hands out one shared instance.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.util.Strings;

import rx.functions.Func1;

public final class DirectMessageApi$$Lambda$7 implements Func1 {
    private static final DirectMessageApi$$Lambda$7 instance = new DirectMessageApi$$Lambda$7();

    private DirectMessageApi$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object text) {
        return Strings.trimToNull((String) text);
    }
}
