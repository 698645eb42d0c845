package com.dalviza.melribex.creation;

import android.content.Intent;
import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func2;

/**
 * Pairs an Intent with a CreationMelribex in that order; readers must take first as the Intent,
 * second as the melribex.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$23 implements Func2 {
    private static final AddMomentsActivity$$Lambda$23 instance = new AddMomentsActivity$$Lambda$23();

    private AddMomentsActivity$$Lambda$23() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((Intent) obj, (CreationMelribex) obj2);
    }
}
