/*
 * Func2 with no captured state, so lambdaFactory$ always returns one shared instance. call pairs
 * two lists, with the first argument as Pair.first and the second as Pair.second.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Func2;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$35 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$35 instance = new AddMomentsActivityV2$$Lambda$35();

    private AddMomentsActivityV2$$Lambda$35() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((List) obj, (List) obj2);
    }
}
