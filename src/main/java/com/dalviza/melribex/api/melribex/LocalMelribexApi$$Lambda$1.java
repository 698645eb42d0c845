package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;

import rx.functions.Func1;

/**
 * Stateless, so one shared instance serves every call. It turns a local melribex into an encode
 * OnSubscribe.
 */
final class LocalMelribexApi$$Lambda$1 implements Func1 {
    private static final LocalMelribexApi$$Lambda$1 instance = new LocalMelribexApi$$Lambda$1();

    private LocalMelribexApi$$Lambda$1() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object localMelribex) {
        return new MelribexEncoderEncodeOnSubscribe((LocalMelribex) localMelribex);
    }
}
