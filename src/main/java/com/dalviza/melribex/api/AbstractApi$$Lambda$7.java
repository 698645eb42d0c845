/*
 * A function that returns the list under one data key with elements converted to the held class,
 * using getDataList; the result is null when the key is absent.
 */
package com.dalviza.melribex.api;


import rx.functions.Func1;

/* synthetic */
public final class AbstractApi$$Lambda$7 implements rx.functions.Func1 {
    private final Class arg$1;
    private final String arg$2;
    private AbstractApi$$Lambda$7(Class clazz, String key) {
        this.arg$1 = clazz;
        this.arg$2 = key;
    }

    public static rx.functions.Func1 create(Class clazz, String key) {
        return new AbstractApi$$Lambda$7(clazz, key);
    }

    @Override
    public final Object call(Object apiResponse) {
        return ((ApiResponse) apiResponse).getDataList(this.arg$1, this.arg$2);
    }
}
