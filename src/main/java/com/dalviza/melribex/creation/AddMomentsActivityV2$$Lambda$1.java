package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterV2;


/**
 * Grid adapter listener that forwards every items-toggled event to the activity's
 * saveCurrentMelribex, so each toggle saves the melribex once.
 */
final /* synthetic */ class AddMomentsActivityV2$$Lambda$1 implements AddMomentsGridAdapterV2.ItemToggledListener {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$1(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static AddMomentsGridAdapterV2.ItemToggledListener lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$1(addMomentsActivityV2);
    }

    @Override
    public void onItemToggled() {
        this.arg$1.saveCurrentMelribex();
    }
}
