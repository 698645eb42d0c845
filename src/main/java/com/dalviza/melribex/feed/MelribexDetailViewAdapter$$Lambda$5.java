/*
 * Action1 that forwards each emitted Boolean to access$4500 on the adapter captured at factory
 * time.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$5 implements rx.functions.Action1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailViewAdapter$$Lambda$5(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$5(melribexDetailViewAdapter);
    }

    @Override
    public void call(Object obj) {
        // The cast is to the Boolean wrapper, so null gets through it, and any other type throws
        // ClassCastException before access$4500 runs.
        MelribexDetailViewAdapter.access$4500(this.arg$1, (Boolean) obj);
    }
}
