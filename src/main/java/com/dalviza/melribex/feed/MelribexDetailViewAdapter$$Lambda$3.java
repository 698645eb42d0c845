/*
 * Action bound to the adapter that passes each emitted Integer to access$4300.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$3 implements Action1 {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$3(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static Action1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$3(melribexDetailViewAdapter);
    }

    @Override
    public final void call(Object obj) {
        // The cast accepts null but throws ClassCastException for any non-Integer value, so the
        // upstream stream must emit Integers.
        MelribexDetailViewAdapter.access$4300(this.adapter, (Integer) obj);
    }
}
