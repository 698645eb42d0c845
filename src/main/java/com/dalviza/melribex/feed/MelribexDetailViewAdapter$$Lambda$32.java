/*
 * Shared action that ignores its input and calls access$6700, which takes no arguments, so one
 * stateless instance serves every subscriber.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$32 implements Action1 {
    private static final MelribexDetailViewAdapter$$Lambda$32 instance = new MelribexDetailViewAdapter$$Lambda$32();

    private MelribexDetailViewAdapter$$Lambda$32() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailViewAdapter.access$6700();
    }
}
