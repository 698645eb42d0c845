package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$16 implements Func1 {
    private final LocalMelribexApi api;
    private final LocalMelribex localMelribex;

    private LocalMelribexApi$$Lambda$16(LocalMelribexApi localMelribexApi, LocalMelribex localMelribex) {
        this.api = localMelribexApi;
        this.localMelribex = localMelribex;
    }

    public static Func1 create(LocalMelribexApi localMelribexApi, LocalMelribex localMelribex) {
        return new LocalMelribexApi$$Lambda$16(localMelribexApi, localMelribex);
    }

    /**
     * Runs once per file the encoder emits. Each file gets its own finish OnSubscribe, built
     * around the same captured melribex and the shared working-melribex manager, and its events
     * are flattened into the output.
     */
    @Override
    public Object call(Object obj) {
        File file = (File) obj;
        Observable just = Observable.just(this.localMelribex);
        LocalMelribexApi localMelribexApi = this.api;
        return just.map(LocalMelribexApi$$Lambda$5.create(localMelribexApi, file)).flatMap(LocalMelribexApi$$Lambda$6.getInstance());
    }
}
