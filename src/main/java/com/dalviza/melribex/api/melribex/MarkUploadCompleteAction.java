package com.dalviza.melribex.api.melribex;

import rx.functions.Action1;

final class MarkUploadCompleteAction implements Action1 {
    private final FinalizationState state;

    private MarkUploadCompleteAction(final FinalizationState state) {
        this.state = state;
    }

    public static Action1 create(final FinalizationState state) {
        return new MarkUploadCompleteAction(state);
    }

    /**
     * Once this is set, later UploadMelribexFunc calls fetch by cloud id instead of uploading.
     */
    public final void call(final Object o) {
        this.state.uploadComplete = true;
    }
}
