/*
 * Func1 that ignores its argument and returns the view's idle flag as it is at call time. The flag
 * is false once bindUploadContext has run.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class IdleFunc implements Func1 {
    private final CreationMelribexPreviewView view;

    private IdleFunc(final CreationMelribexPreviewView view) {
        this.view = view;
    }

    public static Func1 create(final CreationMelribexPreviewView view) {
        return new IdleFunc(view);
    }

    @Override
    public final Object call(final Object o) {
        return view.idle;
    }
}
