package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$45 implements Func1 {
    /**
     * Needs no captured state because access$7700 works on the Melribex alone, so one instance is
     * reused. Other input throws ClassCastException.
     */
    private static final MelribexDetailActivityV2$$Lambda$45 instance = new MelribexDetailActivityV2$$Lambda$45();

    private MelribexDetailActivityV2$$Lambda$45() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        return MelribexDetailActivityV2.access$7700((Melribex) x$1);
    }
}
