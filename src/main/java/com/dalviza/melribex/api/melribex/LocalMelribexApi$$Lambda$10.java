package com.dalviza.melribex.api.melribex;

import android.util.Pair;

import com.dalviza.melribex.model.LocalMelribex;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$10 implements Func1 {
    private final LocalMelribex localMelribex;

    private LocalMelribexApi$$Lambda$10(LocalMelribex localMelribex) {
        this.localMelribex = localMelribex;
    }

    public static Func1 create(LocalMelribex localMelribex) {
        return new LocalMelribexApi$$Lambda$10(localMelribex);
    }

    /**
     * Pairs the captured local melribex with each Melribex that arrives, so later steps receive
     * both values together.
     */
    @Override
    public Object call(Object melribex) {
        return Pair.create(this.localMelribex, (Melribex) melribex);
    }
}
