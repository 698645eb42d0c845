package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$46 implements Func1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$46(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Func1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$46(melribexDetailActivityV2);
    }

    @Override
    public final Object call(Object x$1) {
        // Maps each Melribex through access$7800 together with the captured activity and sends
        // that result downstream; a value of another type fails the cast.
        return MelribexDetailActivityV2.access$7800(this.arg$1, (Melribex) x$1);
    }
}
