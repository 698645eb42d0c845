package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$42 implements rx.functions.Action1 {
    private final MelribexDetailViewAdapter arg$1;
    /**
     * This Melribex is fixed at creation and is separate from the one each emission delivers.
     */
    private final Melribex arg$2;
    private final MelribexDetailView arg$3;

    private MelribexDetailViewAdapter$$Lambda$42(MelribexDetailViewAdapter melribexDetailViewAdapter, Melribex melribex, MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailViewAdapter;
        this.arg$2 = melribex;
        this.arg$3 = melribexDetailView;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter, Melribex melribex, MelribexDetailView melribexDetailView) {
        return new MelribexDetailViewAdapter$$Lambda$42(melribexDetailViewAdapter, melribex, melribexDetailView);
    }

    @Override
    public void call(Object obj) {
        // The captured Melribex is passed before the emitted one. Swapping them in the factory
        // call swaps them here too.
        MelribexDetailViewAdapter.access$7500(this.arg$1, this.arg$2, this.arg$3, (Melribex) obj);
    }
}
