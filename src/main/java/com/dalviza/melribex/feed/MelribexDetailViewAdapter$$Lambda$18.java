package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * Shared stateless mapper. Whatever access$5700 returns for the Melribex is handed back as the
 * result, typed as Object.
 */
final class MelribexDetailViewAdapter$$Lambda$18 implements Func1 {
    private static final MelribexDetailViewAdapter$$Lambda$18 instance = new MelribexDetailViewAdapter$$Lambda$18();

    private MelribexDetailViewAdapter$$Lambda$18() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailViewAdapter.access$5700((Melribex) obj);
    }
}
