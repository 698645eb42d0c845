/*
 * A separate Consumer class with the same body as BindUploadContextConsumer. It casts each
 * accepted item to CreationFlipUploadContext and passes it to the wrapped view's
 * bindUploadContext, and an item of another type throws ClassCastException.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;

final class BindUploadContextConsumerAlt implements Consumer {
    private final CreationMelribexPreviewView view;

    private BindUploadContextConsumerAlt(final CreationMelribexPreviewView view) {
        this.view = view;
    }

    public static Consumer create(final CreationMelribexPreviewView view) {
        return new BindUploadContextConsumerAlt(view);
    }

    @Override
    public final void accept(final Object o) {
        view.bindUploadContext((UploadCreationMelribexManager.CreationFlipUploadContext) o);
    }
}
