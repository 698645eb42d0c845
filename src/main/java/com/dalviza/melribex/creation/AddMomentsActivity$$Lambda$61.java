/*
 * Stateless Rx Func1 predicate, with one shared instance, that returns Lambdas.isNotEmpty for the
 * value taken as a List.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$61 implements Func1 {
    private static final AddMomentsActivity$$Lambda$61 instance = new AddMomentsActivity$$Lambda$61();

    private AddMomentsActivity$$Lambda$61() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // The value is cast to List and widened to Collection for isNotEmpty. A non-List value
        // throws ClassCastException before the check.
        return Lambdas.isNotEmpty((Collection) (List) obj);
    }
}
