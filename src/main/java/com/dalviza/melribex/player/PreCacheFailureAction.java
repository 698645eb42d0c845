/*
 * Error callback for a pre-cache fetch. It keeps the uri it was built with, so the message logged
 * under the AssetFileCache tag names the asset that failed, together with the throwable.
 */
package com.dalviza.melribex.player;

import android.net.Uri;

import com.dalviza.melribex.Log;

import rx.functions.Action1;

final class PreCacheFailureAction implements Action1<Throwable> {
    private Uri uri;

    PreCacheFailureAction(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void call(Throwable error) {
        Log.error("FG/AssetFileCache",
                     "Error pre-caching: " + uri.toString(),
                    error);
    }
}
