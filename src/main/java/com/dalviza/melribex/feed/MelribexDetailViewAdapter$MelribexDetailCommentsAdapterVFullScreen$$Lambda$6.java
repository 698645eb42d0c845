/*
 * Wraps a comments screen as an RxJava Action1 that discards the emitted value and runs the
 * screen's lambda$loadComments$5 helper.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$6 implements Action1 {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$6(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
    }

    /**
     * Returns a new action per call, each holding its own reference to the given screen.
     */
    public static Action1 lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$6(melribexDetailCommentsAdapterVFullScreen);
    }

    @Override
    public final void call(Object obj) {
        // The value passed in is ignored; the same helper runs for every emission, whatever its
        // type.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.lambda$loadComments$5(this.arg$1);
    }
}
