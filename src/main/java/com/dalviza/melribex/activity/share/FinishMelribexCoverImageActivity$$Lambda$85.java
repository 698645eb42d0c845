/*
 * Adapts a call into an RxJava Action1: the activity and string captured at creation are passed,
 * with each incoming value cast to Boolean, to FinishMelribexCoverImageActivity.access$11300.
 */
package com.dalviza.melribex.activity.share;


import rx.functions.Action1;

final class FinishMelribexCoverImageActivity$$Lambda$85 implements Action1 {
    private final FinishMelribexCoverImageActivity activity;
    private final String value;

    private FinishMelribexCoverImageActivity$$Lambda$85(FinishMelribexCoverImageActivity instance, String str) {
        this.activity = instance;
        this.value = str;
    }

    public static Action1 create(FinishMelribexCoverImageActivity instance, String str) {
        return new FinishMelribexCoverImageActivity$$Lambda$85(instance, str);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a Boolean fails the cast with ClassCastException.
        FinishMelribexCoverImageActivity.access$11300(this.activity, this.value, (Boolean) obj);
    }
}
