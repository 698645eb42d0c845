package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.model.LocalMelribex;

import java.io.File;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$5 implements Func1 {
    private final LocalMelribexApi api;
    private final File file;

    private LocalMelribexApi$$Lambda$5(LocalMelribexApi localMelribexApi, File file) {
        this.api = localMelribexApi;
        this.file = file;
    }

    public static Func1 create(LocalMelribexApi localMelribexApi, File file) {
        return new LocalMelribexApi$$Lambda$5(localMelribexApi, file);
    }

    /**
     * Each call builds a fresh finish OnSubscribe from the melribex, the file captured at
     * creation and the api's shared WorkingMelribexManager. Nothing runs until it is wrapped and
     * subscribed.
     */
    @Override
    public Object call(Object obj) {
        LocalMelribexApi localMelribexApi = this.api;
        return new MelribexFinishOnSubscribe((LocalMelribex) obj, this.file, localMelribexApi.workingMelribexManager);
    }
}
