/*
 * Stateless Rx Func2 that joins a String and a List into an android.util.Pair, with the String
 * first.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Func2;

final class AddMomentsActivity$$Lambda$62 implements Func2 {
    private static final AddMomentsActivity$$Lambda$62 instance = new AddMomentsActivity$$Lambda$62();

    private AddMomentsActivity$$Lambda$62() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // Both casts run before Pair.create, so a wrong type in either slot throws
        // ClassCastException.
        return Pair.create((String) obj, (List) obj2);
    }
}
