/*
 * Adapts the grid adapter's item-toggled callback to the activity: each onItemsChanged call runs
 * refreshAfterChange on the captured AddMomentsActivity, so this listener keeps that activity
 * reachable for as long as the adapter holds it.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.adapters.AddMomentsGridAdapterImpl;


final /* synthetic */ class AddMomentsActivity$$Lambda$1 implements AddMomentsGridAdapterImpl.ItemToggledListener {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$1(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static AddMomentsGridAdapterImpl.ItemToggledListener lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$1(addMomentsActivity);
    }

    @Override
    public void onItemsChanged() {
        this.arg$1.refreshAfterChange();
    }
}
