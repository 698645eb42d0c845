/*
 * Stateless RxJava Func0 that returns the result of the static, argument-free
 * FinishMelribexCoverImageActivity.access$7100.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func0;

final class FinishMelribexCoverImageActivity$$Lambda$32 implements Func0 {
    private static final FinishMelribexCoverImageActivity$$Lambda$32 instance = new FinishMelribexCoverImageActivity$$Lambda$32();

    private FinishMelribexCoverImageActivity$$Lambda$32() {
    }

    /**
     * Hands out the one shared instance each time, since no state is held.
     */
    public static Func0 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return FinishMelribexCoverImageActivity.access$7100();
    }
}
