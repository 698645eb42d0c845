/*
 * Maps each ApiResponse in an RxJava stream to the value that getData reads for the class and key
 * captured by create, so callers can chain it with map.
 */
package com.dalviza.melribex.api;


import rx.functions.Func1;

/* synthetic */
public final class AbstractApi$$Lambda$1 implements rx.functions.Func1 {
    private final Class arg$1;
    private final String arg$2;
    private AbstractApi$$Lambda$1(Class clazz, String key) {
        this.arg$1 = clazz;
        this.arg$2 = key;
    }

    public static rx.functions.Func1 create(Class clazz, String key) {
        return new AbstractApi$$Lambda$1(clazz, key);
    }

    @Override
    public final Object call(Object apiResponse) {
        // A stream item that is not an ApiResponse throws ClassCastException here.
        return ((ApiResponse) apiResponse).getData(this.arg$1, this.arg$2);
    }
}
