/*
 * Tests each emitted List with Lambdas.isNotEmpty and returns that result, so it can serve as a
 * filter; nothing is captured, so one instance is shared.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.rx.Lambdas;

import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$51 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$51 instance = new FinishMelribexCoverImageActivity$$Lambda$51();

    private FinishMelribexCoverImageActivity$$Lambda$51() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object list) {
        // The value is cast to List and then widened to Collection for the call; a value that is
        // not a List throws ClassCastException.
        return Lambdas.isNotEmpty((Collection) (List) list);
    }
}
