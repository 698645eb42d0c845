/*
 * Success counterpart of PreCacheFailureAction. It keeps the uri and, when given the cached file,
 * composes a message pairing the uri with the file's absolute path.
 */
package com.dalviza.melribex.player;

import android.net.Uri;

import java.io.File;

import rx.functions.Action1;

final class PreCacheSuccessAction implements Action1<File> {
    private Uri uri;

    PreCacheSuccessAction(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void call(File file) {
        new StringBuilder().append(uri.toString()).append(" pre-cached as: ").append(file.getAbsolutePath());
    }
}
