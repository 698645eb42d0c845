package com.dalviza.melribex.home;

import com.dalviza.melribex.rx.Lambdas;
import com.squareup.sqlbrite.SqlBrite;


import rx.functions.Func1;

/**
 * Returns Lambdas.isNotNull for a SqlBrite.Query. Casting null succeeds in Java, so a null query
 * reaches Lambdas.isNotNull unchanged.
 */
final class MessagesFragment$$Lambda$6 implements Func1 {
    private static final MessagesFragment$$Lambda$6 instance = new MessagesFragment$$Lambda$6();

    private MessagesFragment$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((SqlBrite.Query) obj);
    }
}
