/*
 * Shared stateless Func1 that casts its argument to a String id and returns the manager's upload
 * context for that id. An argument of any other type throws ClassCastException.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.creation.UploadCreationMelribexManager;

import rx.functions.Func1;

final class UploadContextLookupFunc implements Func1 {
    private static final UploadContextLookupFunc INSTANCE = new UploadContextLookupFunc();

    private UploadContextLookupFunc() {
    }

    public static Func1 get() {
        return INSTANCE;
    }

    @Override
    public final Object call(final Object o) {
        return UploadCreationMelribexManager.getInstance().getUploadContext((String) o);
    }
}
