/*
 * Adapts CreationMelribexPreviewView.bindUploadContext to an RxJava 1 Action1. Each call casts the
 * item to CreationFlipUploadContext and binds it to the wrapped view, so an item of any other type
 * throws ClassCastException.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.creation.UploadCreationMelribexManager;

import rx.functions.Action1;

final class BindUploadContextAction implements Action1 {
    private final CreationMelribexPreviewView view;

    private BindUploadContextAction(final CreationMelribexPreviewView view) {
        this.view = view;
    }

    public static Action1 create(final CreationMelribexPreviewView view) {
        return new BindUploadContextAction(view);
    }

    @Override
    public final void call(final Object o) {
        view.bindUploadContext((UploadCreationMelribexManager.CreationFlipUploadContext) o);
    }
}
