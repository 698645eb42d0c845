/*
 * Adapts CreationMelribexPreviewView.bindUploadContext to an annimon stream Consumer. Each
 * accepted item is cast to CreationFlipUploadContext and bound to the wrapped view, so an item of
 * any other type throws ClassCastException.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;

final class BindUploadContextConsumer implements Consumer {
    private final CreationMelribexPreviewView view;

    private BindUploadContextConsumer(final CreationMelribexPreviewView view) {
        this.view = view;
    }

    public static Consumer create(final CreationMelribexPreviewView view) {
        return new BindUploadContextConsumer(view);
    }

    @Override
    public final void accept(final Object o) {
        view.bindUploadContext((UploadCreationMelribexManager.CreationFlipUploadContext) o);
    }
}
