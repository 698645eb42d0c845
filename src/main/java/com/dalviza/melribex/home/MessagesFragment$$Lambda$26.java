/*
 * Shared stateless Func1 that maps a List to Boolean.valueOf(isEmpty()), so an empty list gives
 * TRUE and a one-element list gives FALSE. A null list throws NullPointerException.
 */
package com.dalviza.melribex.home;

import java.util.List;

import rx.functions.Func1;

final class MessagesFragment$$Lambda$26 implements Func1 {
    private static final MessagesFragment$$Lambda$26 instance = new MessagesFragment$$Lambda$26();

    private MessagesFragment$$Lambda$26() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(((List) obj).isEmpty());
    }
}
