/*
 * Stateless Func1 with one shared instance that returns whatever Lambdas.isNotNull gives for a
 * List input.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$49 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$49 instance = new AddMomentsActivityV2$$Lambda$49();

    private AddMomentsActivityV2$$Lambda$49() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A non-list value throws ClassCastException at the List cast. Null passes the cast and
        // reaches isNotNull.
        return Lambdas.isNotNull((Object) (List) obj);
    }
}
