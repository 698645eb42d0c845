/*
 * Shared stateless Func1 that reads the cursor field of a PaginatedData. lambdaFactory$ always
 * returns the single static instance, and null input throws NullPointerException.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.PaginatedData;


import rx.functions.Func1;

final class MessagesFragment$$Lambda$14 implements Func1 {
    private static final MessagesFragment$$Lambda$14 instance = new MessagesFragment$$Lambda$14();

    private MessagesFragment$$Lambda$14() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((PaginatedData) obj).cursor;
    }
}
