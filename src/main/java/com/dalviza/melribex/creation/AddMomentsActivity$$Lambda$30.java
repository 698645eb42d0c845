/*
 * Rx action that casts each emission to FacebookAlbum and forwards it with the captured activity
 * to access$6600; an emission of another type throws ClassCastException before that call.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$30 implements Action1 {
    private final AddMomentsActivity arg$1;

    private AddMomentsActivity$$Lambda$30(AddMomentsActivity addMomentsActivity) {
        this.arg$1 = addMomentsActivity;
    }

    /**
     * Each call builds a new instance bound to the given activity.
     */
    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity) {
        return new AddMomentsActivity$$Lambda$30(addMomentsActivity);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6600(this.arg$1, (FacebookAlbum) obj);
    }
}
