/*
 * Supplies a new, empty Android Bundle on every get call; the supplier holds no state.
 */
package com.dalviza.melribex.activity.share;

import android.os.Bundle;

import com.annimon.stream.function.Supplier;


final /* synthetic */ class FinishMelribexCoverImageActivity$$Lambda$36 implements Supplier {
    private static final FinishMelribexCoverImageActivity$$Lambda$36 instance = new FinishMelribexCoverImageActivity$$Lambda$36();

    private FinishMelribexCoverImageActivity$$Lambda$36() {
    }

    /**
     * Always hands back the same shared instance, since there is nothing to capture.
     */
    public static Supplier lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        // A fresh Bundle each time, so no caller sees entries put by another.
        return new Bundle();
    }
}
