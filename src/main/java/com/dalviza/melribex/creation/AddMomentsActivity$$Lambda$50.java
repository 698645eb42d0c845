/*
 * Rx Func1 that maps each Facebook SDK GraphResponse to whatever the static access$8000 returns
 * for it.
 */
package com.dalviza.melribex.creation;

import com.facebook.GraphResponse;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$50 implements Func1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$50(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Func1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$50(addMomentsActivity);
    }

    @Override
    public Object call(Object obj) {
        // The cast comes first, so a value that is not a GraphResponse throws ClassCastException
        // before access$8000 runs.
        return AddMomentsActivity.access$8000((GraphResponse) obj);
    }
}
