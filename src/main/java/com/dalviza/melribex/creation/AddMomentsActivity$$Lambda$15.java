package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

/**
 * Shared stateless mapper; each CreationMelribex goes to access$5600 and that result becomes the
 * emitted value in its place.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$15 implements Func1 {
    private static final AddMomentsActivity$$Lambda$15 instance = new AddMomentsActivity$$Lambda$15();

    private AddMomentsActivity$$Lambda$15() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return AddMomentsActivity.access$5600((CreationMelribex) obj);
    }
}
