/*
 * Func0 that, on each call, returns access$4800 applied to the captured adapter and int. Both are
 * fixed by lambdaFactory$, so repeated calls always pass the same pair.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func0;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$8 implements rx.functions.Func0 {
    private final MelribexDetailViewAdapter arg$1;
    /**
     * The int is copied in at creation, so later changes to the caller's variable do not reach
     * this object.
     */
    private final int arg$2;

    private MelribexDetailViewAdapter$$Lambda$8(MelribexDetailViewAdapter melribexDetailViewAdapter, int i) {
        this.arg$1 = melribexDetailViewAdapter;
        this.arg$2 = i;
    }

    public static Func0 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter, int i) {
        return new MelribexDetailViewAdapter$$Lambda$8(melribexDetailViewAdapter, i);
    }

    @Override
    public Object call() {
        return MelribexDetailViewAdapter.access$4800(this.arg$1, this.arg$2);
    }
}
