/*
 * Mapper bound to the adapter: each String is passed with it to access$5900, and the result
 * becomes the emitted value.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$$Lambda$23 implements Func1 {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$23(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    /**
     * Because it captures an adapter, create builds a fresh instance each time instead of sharing
     * one.
     */
    public static Func1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$23(melribexDetailViewAdapter);
    }

    @Override
    public final Object call(Object obj) {
        return MelribexDetailViewAdapter.access$5900(this.adapter, (String) obj);
    }
}
