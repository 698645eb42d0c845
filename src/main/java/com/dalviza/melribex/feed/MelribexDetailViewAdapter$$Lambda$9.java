/*
 * Action1 that, on each emission, calls access$4900 with an adapter, an int and a
 * MelribexDetailView, all three fixed at factory time.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$9 implements rx.functions.Action1 {
    private final MelribexDetailViewAdapter arg$1;
    private final int arg$2;
    private final MelribexDetailView arg$3;

    private MelribexDetailViewAdapter$$Lambda$9(MelribexDetailViewAdapter melribexDetailViewAdapter, int i, MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailViewAdapter;
        this.arg$2 = i;
        this.arg$3 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter, int i, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$9(melribexDetailViewAdapter, i, melribexDetailView);
    }

    @Override
    public void call(Object obj) {
        // The emitted object is never read, so every emission makes an identical call. Only the
        // arrival of an element matters, not its value or its type.
        MelribexDetailViewAdapter.access$4900(this.arg$1, this.arg$2, this.arg$3);
    }
}
