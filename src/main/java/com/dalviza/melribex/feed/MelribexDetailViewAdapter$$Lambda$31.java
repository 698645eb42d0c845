package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * Mapper bound to the adapter, turning each Melribex into whatever access$6600 returns. Unlike
 * the shared mappers, create builds a new instance per call.
 */
final class MelribexDetailViewAdapter$$Lambda$31 implements Func1 {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$31(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static Func1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$31(melribexDetailViewAdapter);
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailViewAdapter.access$6600(this.adapter, (Melribex) obj);
    }
}
