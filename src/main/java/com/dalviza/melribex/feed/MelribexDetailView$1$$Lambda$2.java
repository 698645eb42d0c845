package com.dalviza.melribex.feed;


import rx.functions.Action1;

/**
 * Action1 bound to one MelribexDetailView$1 instance, which stays reachable for as long as this
 * action does.
 */
final /* synthetic */ class MelribexDetailView$1$$Lambda$2 implements Action1 {
    private final MelribexDetailView$1 arg$1;

    private MelribexDetailView$1$$Lambda$2(MelribexDetailView$1 melribexDetailView$1) {
        this.arg$1 = melribexDetailView$1;
    }

    public static Action1 create(MelribexDetailView$1 melribexDetailView$1) {
        return new MelribexDetailView$1$$Lambda$2(melribexDetailView$1);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is discarded; only the captured instance is passed to access$4100.
        MelribexDetailView$1.access$4100(this.arg$1);
    }
}
