/*
 * Shared stateless Func1 that maps each emitted Melribex to the result of getCreatedBy.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$38 implements rx.functions.Func1 {
    /**
     * Built once when the class initialises, and lambdaFactory$ returns this same object on every
     * call, since the function holds no state.
     */
    private static final MelribexDetailViewAdapter$$Lambda$38 instance = new MelribexDetailViewAdapter$$Lambda$38();

    private MelribexDetailViewAdapter$$Lambda$38() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        // Maps a Melribex to its creator.
        return ((Melribex) obj).getCreatedBy();
    }
}
