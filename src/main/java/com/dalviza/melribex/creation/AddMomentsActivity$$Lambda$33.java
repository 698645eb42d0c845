/*
 * Rx action holding an activity and an Album, both fixed when the factory runs; each emission is
 * cast to a raw List and passed to access$6800 along with that album.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;

import java.util.List;

import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$33 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * Every list this action receives is handled against this one album; another album needs a new
     * instance.
     */
    private final Album arg$2;

    private AddMomentsActivity$$Lambda$33(AddMomentsActivity addMomentsActivity, Album album) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = album;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, Album album) {
        return new AddMomentsActivity$$Lambda$33(addMomentsActivity, album);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6800(this.arg$1, this.arg$2, (List) obj);
    }
}
