/*
 * Supplies one shared RxJava Func1 that casts each item to java.util.List and returns the result
 * of access$11200.
 */
package com.dalviza.melribex.activity.share;

import java.util.List;

import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$84 implements Func1 {
    private static final FinishMelribexCoverImageActivity$$Lambda$84 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$84();

    private FinishMelribexCoverImageActivity$$Lambda$84() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        // Any List implementation is accepted, but a non-List item throws ClassCastException.
        return FinishMelribexCoverImageActivity.access$11200((List) obj);
    }
}
