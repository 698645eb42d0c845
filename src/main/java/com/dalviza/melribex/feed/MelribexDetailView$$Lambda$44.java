package com.dalviza.melribex.feed;


import rx.Observable;

/**
 * Transformer bound to one MelribexDetailView, used to reshape an Observable with that view's
 * state.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$44 implements Observable.Transformer {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$44(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Observable.Transformer create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$44(melribexDetailView);
    }

    @Override
    public final Object call(Object obj) {
        // The input must be an Observable; anything else throws ClassCastException here.
        return MelribexDetailView.access$8400(this.arg$1, (Observable) obj);
    }
}
