/*
 * Action that ignores the emitted value and calls access$4200 with the captured adapter, so only
 * the fact of an emission matters.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$2 implements Action1 {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$2(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static Action1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$2(melribexDetailViewAdapter);
    }

    @Override
    public final void call(Object obj) {
        // obj is never cast, so emissions of any type, including null, are accepted.
        MelribexDetailViewAdapter.access$4200(this.adapter);
    }
}
