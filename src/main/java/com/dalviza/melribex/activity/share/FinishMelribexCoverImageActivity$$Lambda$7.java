/*
 * Supplies one shared RxJava Func1 that ignores its input and returns whatever the no-argument
 * access$4800 yields.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$7 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$7 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$7();

    private FinishMelribexCoverImageActivity$$Lambda$7() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        // The incoming item is never read, so null or any type is accepted.
        return FinishMelribexCoverImageActivity.access$4800();
    }
}
