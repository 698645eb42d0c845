/*
 * Stateless Func2 with one shared instance that pairs a String with a List, the string first.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Func2;

final class AddMomentsActivityV2$$Lambda$54 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$54 instance = new AddMomentsActivityV2$$Lambda$54();

    private AddMomentsActivityV2$$Lambda$54() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        // Pair.create keeps the argument order: first is the string and second is the list. Wrong
        // input types fail their casts.
        return Pair.create((String) obj, (List) obj2);
    }
}
