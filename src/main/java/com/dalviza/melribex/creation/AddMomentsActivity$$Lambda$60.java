/*
 * Stateless Rx Func1 predicate, with one shared instance, that returns Lambdas.isNotNull for the
 * value cast to String.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$60 implements Func1 {
    private static final AddMomentsActivity$$Lambda$60 instance = new AddMomentsActivity$$Lambda$60();

    private AddMomentsActivity$$Lambda$60() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Null passes the cast and reaches isNotNull, while a non-String value throws
        // ClassCastException.
        return Lambdas.isNotNull((String) obj);
    }
}
