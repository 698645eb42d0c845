/*
 * Shared stateless Action1 that passes each emitted Throwable to the static access$4600. Nothing
 * is captured, so one instance serves every caller of lambdaFactory$.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final /* synthetic */ class MelribexDetailViewAdapter$$Lambda$6 implements rx.functions.Action1 {
    private static final MelribexDetailViewAdapter$$Lambda$6 instance = new MelribexDetailViewAdapter$$Lambda$6();

    private MelribexDetailViewAdapter$$Lambda$6() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        MelribexDetailViewAdapter.access$4600((Throwable) obj);
    }
}
