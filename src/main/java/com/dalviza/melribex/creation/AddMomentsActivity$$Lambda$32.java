/*
 * Stateless Rx mapping that casts each value to a raw List and returns Lambdas.isNotNull of it as
 * a boxed Boolean, the shape an Rx filter takes.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.rx.Lambdas;

import java.util.List;

import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivity$$Lambda$32 implements Func1 {
    private static final AddMomentsActivity$$Lambda$32 instance = new AddMomentsActivity$$Lambda$32();

    private AddMomentsActivity$$Lambda$32() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(Lambdas.isNotNull((List) obj));
    }
}
