/*
 * Shared action that discards the emitted value and calls the no-argument access$6100.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$25 implements Action1 {
    private static final MelribexDetailViewAdapter$$Lambda$25 instance = new MelribexDetailViewAdapter$$Lambda$25();

    private MelribexDetailViewAdapter$$Lambda$25() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        // Nothing is captured or read, so one static instance suffices.
        MelribexDetailViewAdapter.access$6100();
    }
}
