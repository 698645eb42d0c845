package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Func1;

/**
 * Shared instance. The argument must be a non-null CreationMelribex, or the cast or the call
 * throws.
 */
final class IsUploadingFunc implements Func1 {
    private static final IsUploadingFunc INSTANCE = new IsUploadingFunc();

    private IsUploadingFunc() {
    }

    public static Func1 get() {
        return INSTANCE;
    }

    @Override
    public final Object call(final Object o) {
        return ((CreationMelribex) o).isUploading();
    }
}
