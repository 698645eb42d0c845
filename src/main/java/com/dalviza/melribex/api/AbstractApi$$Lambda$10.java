/*
 * A single shared transformer that adds a doOnNext step to a response stream, running the
 * AbstractApi$$Lambda$9 check on each response; AbstractApi.checkResponse returns it.
 */
package com.dalviza.melribex.api;


import rx.Observable;

/* synthetic */
public final class AbstractApi$$Lambda$10 implements Observable.Transformer {
    private static final AbstractApi$$Lambda$10 instance = new AbstractApi$$Lambda$10();

    private AbstractApi$$Lambda$10() {
    }

    public static Observable.Transformer lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object observer) {
        return ((Observable) observer).doOnNext(AbstractApi$$Lambda$9.lambdaFactory$());
    }
}
