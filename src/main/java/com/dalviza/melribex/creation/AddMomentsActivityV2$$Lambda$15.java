package com.dalviza.melribex.creation;

import android.content.Intent;
import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func2;

/**
 * Captures nothing and pairs an Intent with a CreationMelribex, Intent first; non-null arguments
 * in the other order throw ClassCastException.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$15 implements Func2 {
    private static final AddMomentsActivityV2$$Lambda$15 instance = new AddMomentsActivityV2$$Lambda$15();

    private AddMomentsActivityV2$$Lambda$15() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((Intent) obj, (CreationMelribex) obj2);
    }
}
