package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$53 implements Action1 {
    private final MelribexDetailViewAdapterV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$53(MelribexDetailViewAdapterV2 melribexDetailViewAdapterV2) {
        this.arg$1 = melribexDetailViewAdapterV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapterV2 melribexDetailViewAdapterV2) {
        return new MelribexDetailActivityV2$$Lambda$53(melribexDetailViewAdapterV2);
    }

    @Override
    public final void call(Object x$1) {
        // Bound to the adapter, not the activity. Each emitted MelribexComment is passed directly
        // to removeComment; a value of another type throws ClassCastException.
        this.arg$1.removeComment((MelribexComment) x$1);
    }
}
