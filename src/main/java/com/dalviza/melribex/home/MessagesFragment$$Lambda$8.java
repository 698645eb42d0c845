package com.dalviza.melribex.home;

import com.dalviza.melribex.api.PaginatedData;


import rx.functions.Func1;

/**
 * Shared stateless instance. Returns the data list of a PaginatedData as it stands; null input
 * throws NullPointerException.
 */
final class MessagesFragment$$Lambda$8 implements Func1 {
    private static final MessagesFragment$$Lambda$8 instance = new MessagesFragment$$Lambda$8();

    private MessagesFragment$$Lambda$8() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((PaginatedData) obj).data;
    }
}
