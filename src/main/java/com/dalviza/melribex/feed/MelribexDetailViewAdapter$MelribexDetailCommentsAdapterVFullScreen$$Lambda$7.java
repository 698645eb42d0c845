/*
 * Turns a Throwable into a call to the static lambda$loadMelribexSeenCommentsEvent$6 helper, with
 * no captured state.
 */
package com.dalviza.melribex.feed;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$7 implements Action1 {
    /**
     * Because nothing is captured, one shared instance serves every caller.
     */
    private static final MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$7 instance = new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$7();

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$7() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        // Casting means a non-Throwable value throws ClassCastException.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.lambda$loadMelribexSeenCommentsEvent$6((Throwable) obj);
    }
}
