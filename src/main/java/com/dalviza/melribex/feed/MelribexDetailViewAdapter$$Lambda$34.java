package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * Shared mapper needing no adapter. The Melribex goes to access$6900, and its result is returned
 * as the output.
 */
final class MelribexDetailViewAdapter$$Lambda$34 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$34 instance = new MelribexDetailViewAdapter$$Lambda$34();

    private MelribexDetailViewAdapter$$Lambda$34() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailViewAdapter.access$6900((Melribex) obj);
    }
}
