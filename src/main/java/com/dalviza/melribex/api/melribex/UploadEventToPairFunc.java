package com.dalviza.melribex.api.melribex;

import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribexUploadEvent;

import rx.functions.Func1;

final class UploadEventToPairFunc implements Func1 {
    private static final UploadEventToPairFunc INSTANCE;

    private UploadEventToPairFunc() {
        super();
    }

    /**
     * Produces the same Pair shape as PairWithMelribexFunc, so downstream treats both branches
     * alike: first the local creation, second the server melribex.
     */
    public final Object call(final Object o) {
        final CreationMelribexUploadEvent event = (CreationMelribexUploadEvent) o;
        return Pair.create(event.creation, event.melribex);
    }

    public static Func1 get() {
        return UploadEventToPairFunc.INSTANCE;
    }

    static {
        INSTANCE = new UploadEventToPairFunc();
    }
}
