/*
 * Stateless Rx Func1 predicate, with one shared instance, that returns Lambdas.isNotNull for each
 * emitted Album.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$64 implements Func1 {
    private static final AddMomentsActivity$$Lambda$64 instance = new AddMomentsActivity$$Lambda$64();

    private AddMomentsActivity$$Lambda$64() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A null Album passes the cast and is judged by isNotNull, while a value of any other type
        // throws ClassCastException.
        return Lambdas.isNotNull((Album) obj);
    }
}
