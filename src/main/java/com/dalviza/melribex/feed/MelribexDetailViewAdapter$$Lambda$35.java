package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

/**
 * Maps each emitted Melribex through access$7000 on the captured adapter. Any other element type
 * fails at the cast with ClassCastException.
 */
final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$35 implements rx.functions.Func1 {
    private final MelribexDetailViewAdapter arg$1;

    private MelribexDetailViewAdapter$$Lambda$35(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.arg$1 = melribexDetailViewAdapter;
    }

    public static Func1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$35(melribexDetailViewAdapter);
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailViewAdapter.access$7000(this.arg$1, (Melribex) obj);
    }
}
