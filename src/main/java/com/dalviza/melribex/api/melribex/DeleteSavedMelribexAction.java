package com.dalviza.melribex.api.melribex;

import android.util.Pair;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Action1;

final class DeleteSavedMelribexAction implements Action1 {
    private final FinalizationState state;

    private DeleteSavedMelribexAction(final FinalizationState state) {
        this.state = state;
    }

    public static Action1 create(final FinalizationState state) {
        return new DeleteSavedMelribexAction(state);
    }

    /**
     * Expects a Pair whose first element is a CreationMelribex. The delete goes through
     * creationManager by its id.
     */
    public final void call(final Object o) {
        this.state.creationManager.deleteMelribex(((CreationMelribex) ((Pair) o).first).getId());
    }
}
