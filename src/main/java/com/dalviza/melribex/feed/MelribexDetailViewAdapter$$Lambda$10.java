/*
 * Shared error handler: each emitted value is cast to Throwable and passed to access$5000, with no
 * adapter captured.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$10 implements Action1 {
    /**
     * One instance serves every caller, since it holds no state.
     */
    private static final MelribexDetailViewAdapter$$Lambda$10 instance = new MelribexDetailViewAdapter$$Lambda$10();

    private MelribexDetailViewAdapter$$Lambda$10() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailViewAdapter.access$5000((Throwable) obj);
    }
}
