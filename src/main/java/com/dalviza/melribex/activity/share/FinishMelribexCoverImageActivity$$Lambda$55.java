/*
 * Returns Lambdas.isNotEmpty for each emitted List, which lets it act as a filter predicate; with
 * no captured state, one instance is reused.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.rx.Lambdas;

import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$55 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$55 instance = new FinishMelribexCoverImageActivity$$Lambda$55();

    private FinishMelribexCoverImageActivity$$Lambda$55() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object list) {
        // The element is cast to List, then to Collection for the call; any other type throws
        // ClassCastException.
        return Lambdas.isNotEmpty((Collection) (List) list);
    }
}
