/*
 * Wraps a comments screen as an RxJava Func1 that ignores its input and returns whatever the
 * screen's lambda$loadComments$3 helper returns.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$4 implements Func1 {
    /**
     * Screen captured once at construction; every call of this function uses the same instance.
     */
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$4(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
    }

    public static Func1 lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$4(melribexDetailCommentsAdapterVFullScreen);
    }

    @Override
    public final Object call(Object obj) {
        // The incoming value is dropped, so the result depends only on the captured screen's state
        // at call time.
        return MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.lambda$loadComments$3(this.arg$1);
    }
}
