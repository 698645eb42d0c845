/*
 * Supplies one shared RxJava Func1 that casts each item to CreationMelribex and returns whatever
 * access$9600 produces for it.
 */
package com.dalviza.melribex.activity.share;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class FinishMelribexCoverImageActivity$$Lambda$63 implements Func1 {
    /**
     * Built once when the class loads and returned by every create call, which is possible because
     * the function holds no state.
     */
    private static final FinishMelribexCoverImageActivity$$Lambda$63 INSTANCE = new FinishMelribexCoverImageActivity$$Lambda$63();

    private FinishMelribexCoverImageActivity$$Lambda$63() {
    }

    public static Func1 create() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object obj) {
        // Maps a CreationMelribex through access$9600 without any activity; other item types
        // throw ClassCastException.
        return FinishMelribexCoverImageActivity.access$9600((CreationMelribex) obj);
    }
}
