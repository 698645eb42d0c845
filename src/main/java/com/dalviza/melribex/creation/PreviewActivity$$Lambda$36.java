package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Func1;

final class PreviewActivity$$Lambda$36 implements Func1 {

    private static final PreviewActivity$$Lambda$36 instance = new PreviewActivity$$Lambda$36();

    private PreviewActivity$$Lambda$36() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // Extracts the audio info. A null melribex throws NullPointerException, and a null result
        // is passed on unchanged.
        return ((CreationMelribex) obj).getAudioInfo();
    }

}
