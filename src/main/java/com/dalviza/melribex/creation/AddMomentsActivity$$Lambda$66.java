/*
 * Adapts an rx Action1 callback to the activity: each value it receives is cast to Album and
 * handed to onAlbumSelected on the activity captured at construction.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;


import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$66 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$66(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$66(addMomentsActivity);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not an Album throws ClassCastException here.
        this.arg$1.onAlbumSelected((Album) obj);
    }
}
