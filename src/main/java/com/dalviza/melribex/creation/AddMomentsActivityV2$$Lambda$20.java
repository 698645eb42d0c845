package com.dalviza.melribex.creation;

import com.dalviza.melribex.fb.LoginEvent;


import rx.functions.Func1;

/**
 * Captures nothing; maps a LoginEvent to isLoggedIn(), boxed, and a null event throws
 * NullPointerException.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$20 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$20 instance = new AddMomentsActivityV2$$Lambda$20();

    private AddMomentsActivityV2$$Lambda$20() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((LoginEvent) obj).isLoggedIn();
    }
}
