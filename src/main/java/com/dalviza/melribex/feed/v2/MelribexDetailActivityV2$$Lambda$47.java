package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.Melribex;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$47 implements Action1 {
    private final MelribexDetailActivityV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$47(MelribexDetailActivityV2 melribexDetailActivityV2) {
        this.arg$1 = melribexDetailActivityV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailActivityV2 melribexDetailActivityV2) {
        return new MelribexDetailActivityV2$$Lambda$47(melribexDetailActivityV2);
    }

    @Override
    public final void call(Object x$1) {
        // Consumes each Melribex for its side effect in access$7900. An action returns nothing,
        // so the element itself reaches no further step through here.
        MelribexDetailActivityV2.access$7900(this.arg$1, (Melribex) x$1);
    }
}
