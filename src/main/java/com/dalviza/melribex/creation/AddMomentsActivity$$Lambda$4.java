/*
 * Rx Func1 predicate with no captured state. Every lambdaFactory$ call returns the same instance,
 * which reports whether each emitted CreationMelribex is non-null by using Lambdas.isNotNull.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$4 implements Func1 {
    /**
     * Created once at class load and shared, since the class has no instance fields.
     */
    private static final AddMomentsActivity$$Lambda$4 instance = new AddMomentsActivity$$Lambda$4();

    private AddMomentsActivity$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A value that is not a CreationMelribex fails the cast first.
        return Lambdas.isNotNull((CreationMelribex) obj);
    }
}
