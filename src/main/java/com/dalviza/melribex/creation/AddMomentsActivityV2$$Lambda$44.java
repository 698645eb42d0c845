/*
 * Func1 that passes each GraphResponse to the activity's static loadFacebookVideoAlbums handler
 * and returns that handler's result.
 */
package com.dalviza.melribex.creation;

import com.facebook.GraphResponse;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$44 implements Func1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$44(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Func1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$44(addMomentsActivityV2);
    }

    @Override
    public final Object call(Object obj) {
        // An input of any other type fails the cast with ClassCastException. The handler's return
        // value goes back unchanged.
        return AddMomentsActivityV2.lambda$loadFacebookVideoAlbums$52((GraphResponse) obj);
    }
}
