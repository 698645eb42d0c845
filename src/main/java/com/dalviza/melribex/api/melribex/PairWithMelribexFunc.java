package com.dalviza.melribex.api.melribex;

import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Func1;

final class PairWithMelribexFunc implements Func1 {
    private final CreationMelribex melribex;

    private PairWithMelribexFunc(final CreationMelribex melribex) {
        this.melribex = melribex;
    }

    public static Func1 create(final CreationMelribex melribex) {
        return new PairWithMelribexFunc(melribex);
    }

    /**
     * Pairs the captured local creation with the fetched Melribex, matching the output of the
     * upload branch.
     */
    public final Object call(final Object o) {
        return Pair.create(this.melribex, (Melribex) o);
    }
}
