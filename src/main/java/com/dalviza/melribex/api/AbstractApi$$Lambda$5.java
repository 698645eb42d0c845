/*
 * A function that converts an ApiResponse's whole data node into the held class through getDataAs;
 * create makes a new one for each class.
 */
package com.dalviza.melribex.api;


import rx.functions.Func1;

/* synthetic */
public final class AbstractApi$$Lambda$5 implements rx.functions.Func1 {
    private final Class arg$1;
    private AbstractApi$$Lambda$5(Class clazz) {
        this.arg$1 = clazz;
    }

    public static rx.functions.Func1 create(Class clazz) {
        return new AbstractApi$$Lambda$5(clazz);
    }

    @Override
    public final Object call(Object apiResponse) {
        return ((ApiResponse) apiResponse).getDataAs(this.arg$1);
    }
}
