package com.dalviza.melribex.api.melribex;

import android.net.Uri;

import com.dalviza.melribex.service.MelribexUploadService;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$4 implements Func1 {
    private static final LocalMelribexApi$$Lambda$4 instance = new LocalMelribexApi$$Lambda$4();

    private LocalMelribexApi$$Lambda$4() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    /**
     * Looks up upload events by the same data URI that was passed to
     * MelribexUploadService.uploadMelribex, so both sides must use the same URI.
     */
    @Override
    public Object call(Object uri) {
        return MelribexUploadService.getUploadEvents((Uri) uri);
    }
}
