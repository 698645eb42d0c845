/*
 * Rx mapping that returns a boxed Boolean from Lambdas.isNotNull for each CreationMelribex, the
 * shape an Rx filter takes; it holds no state, so one shared instance serves every caller.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivity$$Lambda$19 implements Func1 {
    private static final AddMomentsActivity$$Lambda$19 instance = new AddMomentsActivity$$Lambda$19();

    private AddMomentsActivity$$Lambda$19() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(Lambdas.isNotNull((CreationMelribex) obj));
    }
}
