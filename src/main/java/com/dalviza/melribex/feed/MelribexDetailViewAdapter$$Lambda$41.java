/*
 * Func1 that maps each emitted Melribex through access$7400, with an adapter and a String that are
 * both fixed when lambdaFactory$ is called.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$41 implements rx.functions.Func1 {
    private final MelribexDetailViewAdapter arg$1;
    /**
     * Bound once per instance, so using a different string needs a new Func1 from lambdaFactory$.
     * A null passed to the factory is stored and forwarded as null on every emission.
     */
    private final String arg$2;

    private MelribexDetailViewAdapter$$Lambda$41(MelribexDetailViewAdapter melribexDetailViewAdapter, String str) {
        this.arg$1 = melribexDetailViewAdapter;
        this.arg$2 = str;
    }

    public static Func1 lambdaFactory$(MelribexDetailViewAdapter melribexDetailViewAdapter, String str) {
        return new MelribexDetailViewAdapter$$Lambda$41(melribexDetailViewAdapter, str);
    }

    @Override
    public Object call(Object obj) {
        // Each Melribex is mapped through access$7400 with the adapter and that string.
        return MelribexDetailViewAdapter.access$7400(this.arg$1, this.arg$2, (Melribex) obj);
    }
}
