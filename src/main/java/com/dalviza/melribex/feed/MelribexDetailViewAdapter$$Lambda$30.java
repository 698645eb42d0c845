/*
 * Shared error action that reports each emitted Throwable through Crashlytics.logException; it
 * captures nothing, so the single static instance is reused.
 */
package com.dalviza.melribex.feed;

import com.crashlytics.android.Crashlytics;


import rx.functions.Action1;

final class MelribexDetailViewAdapter$$Lambda$30 implements Action1 {
    private static final MelribexDetailViewAdapter$$Lambda$30 instance = new MelribexDetailViewAdapter$$Lambda$30();

    private MelribexDetailViewAdapter$$Lambda$30() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public final void call(Object obj) {
        Crashlytics.logException((Throwable) obj);
    }
}
