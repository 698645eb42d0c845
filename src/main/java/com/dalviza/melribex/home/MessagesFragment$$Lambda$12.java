/*
 * Shared stateless Func1 that maps a Page to its cursor field. lambdaFactory$ always returns the
 * one static instance, and a null page throws NullPointerException.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$12 implements Func1 {
    private static final MessagesFragment$$Lambda$12 instance = new MessagesFragment$$Lambda$12();

    private MessagesFragment$$Lambda$12() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((Page) obj).cursor;
    }
}
