/*
 * Rx action holding an activity and a FacebookVideosRootAlbum, both fixed when the factory runs;
 * each emission is cast to GraphResponse and passed with that album to access$6700.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.facebook.GraphResponse;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivity$$Lambda$31 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * Every response this action receives is paired with this one album; to handle responses for a
     * different album, build another instance through the factory.
     */
    private final FacebookVideosRootAlbum arg$2;

    private AddMomentsActivity$$Lambda$31(AddMomentsActivity addMomentsActivity, FacebookVideosRootAlbum facebookVideosRootAlbum) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = facebookVideosRootAlbum;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, FacebookVideosRootAlbum facebookVideosRootAlbum) {
        return new AddMomentsActivity$$Lambda$31(addMomentsActivity, facebookVideosRootAlbum);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivity.access$6700(this.arg$1, this.arg$2, (GraphResponse) obj);
    }
}
