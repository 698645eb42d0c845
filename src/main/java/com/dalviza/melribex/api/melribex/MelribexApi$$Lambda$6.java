/*
 * Cleanup step for showMelribex: after the status change to PUBLIC has been saved, the emitted
 * melribex is dropped from the hidden feed.
 */
package com.dalviza.melribex.api.melribex;


import rx.functions.Action1;

public final /* synthetic */ class MelribexApi$$Lambda$6 implements Action1 {
    private final MelribexApi arg$1;
    /**
     * This id comes from requireUserId when showMelribex builds the stream, not when an item
     * arrives. It names both the viewer and the owner of the hidden feed.
     */
    private final String arg$2;

    private MelribexApi$$Lambda$6(MelribexApi api, String userId) {
        this.arg$1 = api;
        this.arg$2 = userId;
    }

    public static Action1 lambdaFactory$(MelribexApi api, String userId) {
        return new MelribexApi$$Lambda$6(api, userId);
    }

    @Override
    public final void call(Object melribex) {
        // Removes the emitted melribex from the captured user's hidden flipagrams feed only.
        MelribexApi.access$4400(this.arg$1, this.arg$2, (Melribex) melribex);
    }
}
