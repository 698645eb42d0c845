package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Captures the adapter and a view, so each emitted Melribex is applied to that exact view via
 * access$6500. The cast throws ClassCastException on other types.
 */
final class MelribexDetailViewAdapter$$Lambda$29 implements Action1 {
    private final MelribexDetailViewAdapter adapter;
    private final MelribexDetailView view;

    private MelribexDetailViewAdapter$$Lambda$29(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        this.adapter = melribexDetailViewAdapter;
        this.view = melribexDetailView;
    }

    public static Action1 create(MelribexDetailViewAdapter melribexDetailViewAdapter, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$29(melribexDetailViewAdapter, melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        MelribexDetailViewAdapter.access$6500(this.adapter, this.view, (Melribex) obj);
    }
}
