/*
 * Func1 tied to one activity that passes each Album, together with that activity, to a static
 * handler and returns that handler's result.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;


import rx.functions.Func1;

final class AddMomentsActivityV2$$Lambda$57 implements Func1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$57(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Func1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$57(addMomentsActivityV2);
    }

    @Override
    public final Object call(Object obj) {
        // The Album cast runs first, so input of any other type throws ClassCastException before
        // the handler is reached.
        return AddMomentsActivityV2.lambda$null$54(this.activity, (Album) obj);
    }
}
