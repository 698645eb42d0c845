/*
 * Stateless Func1 with one shared instance that maps a Pair through the activity's static handler
 * and returns its result.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$55 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$55 instance = new AddMomentsActivityV2$$Lambda$55();

    private AddMomentsActivityV2$$Lambda$55() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A non-Pair input throws ClassCastException before the handler runs. The handler's result
        // is returned unchanged.
        return AddMomentsActivityV2.lambda$null$53((Pair) obj);
    }
}
