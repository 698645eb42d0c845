package com.dalviza.melribex.feed;


import rx.functions.Action1;

/**
 * Action1 bound to one MelribexDetailView, so it keeps that view reachable while subscribed.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$45 implements Action1 {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$45(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Action1 create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$45(melribexDetailView);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is discarded; only the captured view reaches access$8500.
        MelribexDetailView.access$8500(this.arg$1);
    }
}
