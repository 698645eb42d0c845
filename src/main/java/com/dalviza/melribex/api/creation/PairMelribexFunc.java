package com.dalviza.melribex.api.creation;

import android.util.Pair;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Func1;

/**
 * Pairs the local draft with the saved server melribex. The input is cast to Melribex, so this
 * must come after the save step.
 */
public final class PairMelribexFunc implements Func1 {
    private final CreationMelribex creationMelribex;

    private PairMelribexFunc(CreationMelribex creationMelribex) {
        this.creationMelribex = creationMelribex;
    }

    public static Func1 create(CreationMelribex creationMelribex) {
        return new PairMelribexFunc(creationMelribex);
    }

    @Override
    public final Object call(Object melribex) {
        return Pair.create(this.creationMelribex, (Melribex) melribex);
    }
}
