package com.dalviza.melribex.creation;

import android.content.Intent;
import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func2;

/**
 * Captures nothing and builds a Pair with the Intent as first and the CreationMelribex as second
 * element.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$18 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$18 instance = new AddMomentsActivityV2$$Lambda$18();

    private AddMomentsActivityV2$$Lambda$18() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((Intent) obj, (CreationMelribex) obj2);
    }
}
