/*
 * Stateless RxJava Func1 that maps each Integer item through the static
 * FinishMelribexCoverImageActivity.access$6200 and returns the result.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$21 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$21 instance = new FinishMelribexCoverImageActivity$$Lambda$21();

    private FinishMelribexCoverImageActivity$$Lambda$21() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // A non-Integer item throws ClassCastException at this cast; null passes it.
        return FinishMelribexCoverImageActivity.access$6200((Integer) obj);
    }
}
