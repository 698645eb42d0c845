/*
 * Action1 tied to one activity that passes each emitted List, with that activity, to the static
 * loadFacebookVideoAlbums handler.
 */
package com.dalviza.melribex.creation;

import java.util.List;

import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$50 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$50(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$50(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // Only List values pass the cast; anything else throws ClassCastException before the
        // handler sees it.
        AddMomentsActivityV2.lambda$loadFacebookVideoAlbums$56(this.activity, (List) obj);
    }
}
