/*
 * Stateless Rx Func1 predicate, with one shared instance, that tests the value cast to List with
 * Lambdas.isNotNull.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$55 implements Func1 {
    private static final AddMomentsActivity$$Lambda$55 instance = new AddMomentsActivity$$Lambda$55();

    private AddMomentsActivity$$Lambda$55() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Null passes the cast and is judged by isNotNull, while any non-List value throws
        // ClassCastException.
        return Lambdas.isNotNull((Object) (List) obj);
    }
}
