/*
 * Stateless Func1 with one shared instance that returns whatever Lambdas.isNotEmpty gives for a
 * String.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$52 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$52 instance = new AddMomentsActivityV2$$Lambda$52();

    private AddMomentsActivityV2$$Lambda$52() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A non-string input throws ClassCastException at the cast. Null passes the cast and
        // reaches isNotEmpty.
        return Lambdas.isNotEmpty((String) obj);
    }
}
