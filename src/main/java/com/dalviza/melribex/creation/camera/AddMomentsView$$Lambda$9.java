package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMelribex;

import rx.functions.Action1;

/**
 * Stores a delivered melribex on the view and its adapter, then refreshes the count and saves.
 * The adapter must already exist.
 */
final /* synthetic */ class AddMomentsView$$Lambda$9 implements Action1 {
    private final AddMomentsView arg$1;

    private AddMomentsView$$Lambda$9(AddMomentsView addMomentsView) {
        this.arg$1 = addMomentsView;
    }

    public static Action1 lambdaFactory$(AddMomentsView addMomentsView) {
        return new AddMomentsView$$Lambda$9(addMomentsView);
    }

    @Override
    public void call(Object obj) {
        // Throws ClassCastException for anything other than a CreationMelribex.
        CreationMelribex creationMelribex = (CreationMelribex) obj;
        this.arg$1.melribex = creationMelribex;
        this.arg$1.adapter.setMelribexSelected(creationMelribex, true);
        this.arg$1.updateMomentCount();
    }
}
