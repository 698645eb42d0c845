/*
 * Action1 tied to one activity that hands each emitted Pair, along with that activity, to the
 * static loadFacebookVideoAlbums handler.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$48 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$48(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$48(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // The value must be an android.util.Pair, or the cast throws ClassCastException before the
        // handler runs.
        AddMomentsActivityV2.lambda$loadFacebookVideoAlbums$55(this.activity, (Pair) obj);
    }
}
