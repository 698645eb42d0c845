/*
 * Maps a local melribex to its data URI, which the next step uses to look up upload events, so it
 * must match the URI given to the upload call.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$3 implements Func1 {
    private static final LocalMelribexApi$$Lambda$3 instance = new LocalMelribexApi$$Lambda$3();

    private LocalMelribexApi$$Lambda$3() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object localMelribex) {
        return ((LocalMelribex) localMelribex).getDataUri();
    }
}
