/*
 * Func1 with no captured state, so the factory always returns the shared instance; it casts each
 * value to List and returns Lambdas.isNotNull of it, passed as a plain Object.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$27 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$27 instance = new AddMomentsActivityV2$$Lambda$27();

    private AddMomentsActivityV2$$Lambda$27() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Lambdas.isNotNull((Object) (List) obj);
    }
}
