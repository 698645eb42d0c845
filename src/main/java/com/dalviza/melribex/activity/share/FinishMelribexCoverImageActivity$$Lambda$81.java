/*
 * Binds a FinishMelribexCoverImageActivity into a two-argument RxJava Func2, shaped like a
 * combiner, that ignores its first argument and passes the second, as a LinkedList, to
 * access$10900.
 */
package com.dalviza.melribex.activity.share;

import java.util.LinkedList;

import rx.functions.Func2;

final class FinishMelribexCoverImageActivity$$Lambda$81 implements Func2 {
    private final FinishMelribexCoverImageActivity activity;

    private FinishMelribexCoverImageActivity$$Lambda$81(FinishMelribexCoverImageActivity activity) {
        this.activity = activity;
    }

    public static Func2 create(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$81(activity);
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        // obj is never read; obj2 must be a LinkedList or null, otherwise it throws
        // ClassCastException.
        return FinishMelribexCoverImageActivity.access$10900(this.activity, (LinkedList) obj2);
    }
}
