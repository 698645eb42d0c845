/*
 * Stateless Rx Func1 that maps each Pair through the static access$8500 and returns that result.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$63 implements Func1 {
    /**
     * Needs no activity, so this one instance serves every lambdaFactory$ call.
     */
    private static final AddMomentsActivity$$Lambda$63 instance = new AddMomentsActivity$$Lambda$63();

    private AddMomentsActivity$$Lambda$63() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return AddMomentsActivity.access$8500((Pair) obj);
    }
}
