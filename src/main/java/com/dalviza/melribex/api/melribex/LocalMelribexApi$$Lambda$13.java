package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.service.MelribexUploadService;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$13 implements Func1 {
    private static final LocalMelribexApi$$Lambda$13 instance = new LocalMelribexApi$$Lambda$13();

    private LocalMelribexApi$$Lambda$13() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    /**
     * Assumes the earlier cast step already narrowed events to UploadSucceededEvent. Returns the
     * melribex that event carries.
     */
    @Override
    public Object call(Object event) {
        return ((MelribexUploadService.UploadSucceededEvent) event).melribex;
    }
}
