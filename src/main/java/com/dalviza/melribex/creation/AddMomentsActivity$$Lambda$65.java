/*
 * Rx Func1 bound to one activity that maps each Album through access$8600 with that activity and
 * returns the result.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;


import rx.functions.Func1;

final class AddMomentsActivity$$Lambda$65 implements Func1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$65(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Func1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        // Builds a new wrapper on every call, each holding the activity it was given.
        return new AddMomentsActivity$$Lambda$65(addMomentsActivity);
    }

    @Override
    public Object call(Object obj) {
        // A value that is not an Album throws ClassCastException at the cast, before access$8600
        // runs.
        return AddMomentsActivity.access$8600(this.arg$1, (Album) obj);
    }
}
