/*
 * Maps each encoder event to its file field; it runs after the type filter, so only type-8 events
 * supply files downstream.
 */
package com.dalviza.melribex.api.melribex;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$15 implements Func1 {
    private static final LocalMelribexApi$$Lambda$15 instance = new LocalMelribexApi$$Lambda$15();

    private LocalMelribexApi$$Lambda$15() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object event) {
        return ((EncoderEvent) event).file;
    }
}
