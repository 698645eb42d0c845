/*
 * Supplies one shared RxJava Func1 that needs no activity and turns each CreationMelribex into the
 * value returned by access$11000.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$82 implements Func1 {
    /**
     * A single instance made when the class loads serves every caller, which is possible because
     * the function keeps no fields.
     */
    private static final FinishMelribexCoverImageActivity$$Lambda$82 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$82();

    private FinishMelribexCoverImageActivity$$Lambda$82() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        // Maps a CreationMelribex through access$11000; other item types throw
        // ClassCastException.
        return FinishMelribexCoverImageActivity.access$11000((CreationMelribex) obj);
    }
}
