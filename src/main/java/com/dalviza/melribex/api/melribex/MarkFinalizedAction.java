/*
 * Ignores the item and sets the shared finalized flag, so any later FinalizeMelribexFunc call on
 * the same state passes its melribex through without finalizing again.
 */
package com.dalviza.melribex.api.melribex;

import rx.functions.Action1;

final class MarkFinalizedAction implements Action1 {
    private final FinalizationState state;

    private MarkFinalizedAction(final FinalizationState state) {
        this.state = state;
    }

    public static Action1 create(final FinalizationState state) {
        return new MarkFinalizedAction(state);
    }

    public final void call(final Object o) {
        this.state.finalized = true;
    }
}
