package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

/**
 * Passes each emitted Melribex to access$4400 on the captured adapter. The adapter stays strongly
 * referenced for as long as this action is.
 */
final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$4 implements rx.functions.Action1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailViewAdapter$$Lambda$4(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$4(melribexDetailViewAdapter);
    }

    @Override
    public void call(Object obj) {
        MelribexDetailViewAdapter.access$4400(this.arg$1, (Melribex) obj);
    }
}
