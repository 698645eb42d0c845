package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

/**
 * Forwards each CreationMelribex to access$6900 with the captured activity; it holds that
 * activity, so create one per activity instance.
 */
final /* synthetic */ class AddMomentsActivity$$Lambda$36 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$36(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$36(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6900(this.arg$1, (CreationMelribex) obj);
    }
}
