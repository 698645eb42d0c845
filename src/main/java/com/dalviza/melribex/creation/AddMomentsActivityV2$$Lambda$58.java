/*
 * Action1 tied to one activity that forwards each emitted Album to that activity's
 * onAlbumSelected.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;


import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$58 implements Action1 {
    private final AddMomentsActivityV2 activity;

    private AddMomentsActivityV2$$Lambda$58(AddMomentsActivityV2 addMomentsActivityV2) {
        this.activity = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$58(addMomentsActivityV2);
    }

    @Override
    public final void call(Object obj) {
        // The Album cast comes before the call, so a value of another type throws
        // ClassCastException and onAlbumSelected is skipped.
        this.activity.onAlbumSelected((Album) obj);
    }
}
