/*
 * Shared stateless Func1 that maps an ApiCursor to the result of its getLast(). lambdaFactory$
 * returns one static instance, and a null cursor throws NullPointerException.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.ApiCursor;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$16 implements Func1 {
    private static final MessagesFragment$$Lambda$16 instance = new MessagesFragment$$Lambda$16();

    private MessagesFragment$$Lambda$16() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((ApiCursor) obj).getLast();
    }
}
