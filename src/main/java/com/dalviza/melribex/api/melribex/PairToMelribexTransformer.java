package com.dalviza.melribex.api.melribex;

import rx.Observable;

public final class PairToMelribexTransformer implements Observable.Transformer {
    private final FinalizationState state;

    private PairToMelribexTransformer(final FinalizationState state) {
        this.state = state;
    }

    public static Observable.Transformer create(final FinalizationState state) {
        return new PairToMelribexTransformer(state);
    }

    public final Object call(final Object o) {
        // Deletes the saved local creation as a side effect on each Pair, then emits only the
        // Melribex.
        return ((rx.Observable) o).doOnNext(DeleteSavedMelribexAction.create(this.state)).map(GetMelribexFunc.get());
    }

}
