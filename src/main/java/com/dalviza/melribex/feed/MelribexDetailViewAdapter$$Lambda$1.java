package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Forwards each emitted item to access$4100 with this adapter. The cast throws ClassCastException
 * if the stream emits anything but a Melribex.
 */
final class MelribexDetailViewAdapter$$Lambda$1 implements Action1 {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$1(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static Action1 create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$1(melribexDetailViewAdapter);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailViewAdapter.access$4100(this.adapter, (Melribex) obj);
    }
}
