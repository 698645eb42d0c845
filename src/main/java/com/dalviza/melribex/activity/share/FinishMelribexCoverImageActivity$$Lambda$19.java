/*
 * Stateless RxJava Func0 that returns the result of the static, argument-free
 * FinishMelribexCoverImageActivity.access$6000.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func0;

final class FinishMelribexCoverImageActivity$$Lambda$19 implements Func0 {
    private static final FinishMelribexCoverImageActivity$$Lambda$19 instance = new FinishMelribexCoverImageActivity$$Lambda$19();

    private FinishMelribexCoverImageActivity$$Lambda$19() {
    }

    /**
     * The same single instance is handed out on every call, since nothing is captured.
     */
    public static Func0 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return FinishMelribexCoverImageActivity.access$6000();
    }
}
