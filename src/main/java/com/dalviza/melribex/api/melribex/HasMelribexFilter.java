package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.api.creation.CreationMelribexUploadEvent;

import rx.functions.Func1;

final class HasMelribexFilter implements Func1 {
    private static final HasMelribexFilter INSTANCE;

    static {
        INSTANCE = new HasMelribexFilter();
    }

    private HasMelribexFilter() {
        super();
    }

    /**
     * Drops progress-only events, so downstream sees only events that carry the server melribex.
     */
    public final Object call(final Object o) {
        return ((CreationMelribexUploadEvent) o).melribex != null;
    }

    public static Func1 get() {
        return HasMelribexFilter.INSTANCE;
    }
}
