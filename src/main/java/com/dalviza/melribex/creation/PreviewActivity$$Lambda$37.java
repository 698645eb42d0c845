/*
 * Provides a shared RxJava Func1 that maps each AudioInfo to the value returned by its getFile.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.music.AudioInfo;


import rx.functions.Func1;

final class PreviewActivity$$Lambda$37 implements Func1 {

    private static final PreviewActivity$$Lambda$37 instance = new PreviewActivity$$Lambda$37();

    private PreviewActivity$$Lambda$37() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        // A value that is not an AudioInfo throws ClassCastException and null throws
        // NullPointerException, while a null file is returned as it is.
        return ((AudioInfo) obj).getFile();
    }

}
