/*
 * Stateless Rx Func2 that joins two lists into an android.util.Pair, with the first argument
 * first. One shared instance serves every lambdaFactory$ call.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Func2;

final class AddMomentsActivity$$Lambda$41 implements Func2 {
    private static final AddMomentsActivity$$Lambda$41 instance = new AddMomentsActivity$$Lambda$41();

    private AddMomentsActivity$$Lambda$41() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Both casts run before pairing, so a non-List argument throws ClassCastException, while
        // null values pass.
        return Pair.create((List) obj, (List) obj2);
    }
}
