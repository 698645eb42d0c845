/*
 * Wraps a comments screen and a boolean as an RxJava Func1, so that an error reaching the function
 * is turned into a result by the screen's lambda$onLoadCommentsError$1 helper.
 */
package com.dalviza.melribex.feed;


import rx.functions.Func1;

final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$18 implements Func1 {
    private final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen arg$1;
    /**
     * Fixed when the function is built and passed unchanged on every call, so each factory call
     * yields a handler with its own fixed flag.
     */
    private final boolean arg$2;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$18(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, boolean z) {
        this.arg$1 = melribexDetailCommentsAdapterVFullScreen;
        this.arg$2 = z;
    }

    public static Func1 lambdaFactory$(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen melribexDetailCommentsAdapterVFullScreen, boolean z) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$18(melribexDetailCommentsAdapterVFullScreen, z);
    }

    @Override
    public final Object call(Object th) {
        // The argument is cast to Throwable, so any other type throws ClassCastException here, and
        // the helper's return value becomes this function's result.
        return MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.lambda$onLoadCommentsError$1(this.arg$1, this.arg$2, (Throwable) th);
    }
}
