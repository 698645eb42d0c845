/*
 * Stateless Rx Func1 predicate, with one shared instance, that returns Lambdas.isNotNull for the
 * value cast to List.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$51 implements Func1 {
    private static final AddMomentsActivity$$Lambda$51 instance = new AddMomentsActivity$$Lambda$51();

    private AddMomentsActivity$$Lambda$51() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A non-List value throws ClassCastException at the cast, while null passes the cast and
        // reaches isNotNull.
        return Lambdas.isNotNull((Object) (List) obj);
    }
}
