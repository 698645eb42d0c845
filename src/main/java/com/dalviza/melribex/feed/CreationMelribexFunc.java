package com.dalviza.melribex.feed;

import rx.functions.Func1;

/**
 * Ignores its argument and reads view.feedItem.creationMelribex. It throws if feedItem is null.
 */
final class CreationMelribexFunc implements Func1 {
    private final CreationMelribexPreviewView view;

    private CreationMelribexFunc(final CreationMelribexPreviewView view) {
        this.view = view;
    }

    public static Func1 create(final CreationMelribexPreviewView view) {
        return new CreationMelribexFunc(view);
    }

    @Override
    public final Object call(final Object o) {
        return view.feedItem.creationMelribex;
    }
}
