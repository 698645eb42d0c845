package com.dalviza.melribex.feed.v2;

import com.dalviza.melribex.api.melribex.MelribexComment;


import rx.functions.Action1;

final class MelribexDetailActivityV2$$Lambda$39 implements Action1 {
    /**
     * Holds the adapter rather than the activity, so each emitted MelribexComment goes straight
     * to addComment; a non-comment value throws ClassCastException.
     */
    private final MelribexDetailViewAdapterV2 arg$1;

    private MelribexDetailActivityV2$$Lambda$39(MelribexDetailViewAdapterV2 melribexDetailViewAdapterV2) {
        this.arg$1 = melribexDetailViewAdapterV2;
    }

    public static Action1 lambdaFactory$(MelribexDetailViewAdapterV2 melribexDetailViewAdapterV2) {
        return new MelribexDetailActivityV2$$Lambda$39(melribexDetailViewAdapterV2);
    }

    @Override
    public final void call(Object x$1) {
        this.arg$1.addComment((MelribexComment) x$1);
    }
}
