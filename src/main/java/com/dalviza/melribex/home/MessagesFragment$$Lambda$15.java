package com.dalviza.melribex.home;

import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Returns Lambdas.isNotNull applied to the ApiCursor. Casting null succeeds in Java, so a null
 * cursor reaches Lambdas.isNotNull itself.
 */
final class MessagesFragment$$Lambda$15 implements Func1 {
    private static final MessagesFragment$$Lambda$15 instance = new MessagesFragment$$Lambda$15();

    private MessagesFragment$$Lambda$15() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((ApiCursor) obj);
    }
}
