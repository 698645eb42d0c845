package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.rx.Lambdas;


import rx.functions.Func1;

/**
 * Returns Lambdas.isNotNull as a boxed Boolean for each CreationMelribex; being stateless, one
 * shared instance serves every caller.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$35 implements Func1 {
    private static final AddMomentsActivity$$Lambda$35 instance = new AddMomentsActivity$$Lambda$35();

    private AddMomentsActivity$$Lambda$35() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(Lambdas.isNotNull((CreationMelribex) obj));
    }
}
