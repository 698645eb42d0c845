/*
 * Rx action holding an activity and an Intent, both fixed when the factory runs; each Pair
 * emission goes to access$6000 together with that Intent, and the Pair's element types are not
 * checked here.
 */
package com.dalviza.melribex.creation;

import android.content.Intent;
import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$21 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * Every emission this action handles is paired with this same Intent, not one taken from the
     * emitted pair.
     */
    private final Intent arg$2;

    private AddMomentsActivity$$Lambda$21(AddMomentsActivity addMomentsActivity, Intent intent) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = intent;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, Intent intent) {
        return new AddMomentsActivity$$Lambda$21(addMomentsActivity, intent);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6000(this.arg$1, this.arg$2, (Pair) obj);
    }
}
