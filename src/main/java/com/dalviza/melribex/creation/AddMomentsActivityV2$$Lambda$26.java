/*
 * Action1 that captures an activity and one FacebookVideosRootAlbum when created. Each
 * GraphResponse it receives is passed to access$6000 with both, so all responses handled by one
 * instance refer to the same root album.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.facebook.GraphResponse;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$26 implements Action1 {
    private final AddMomentsActivityV2 arg$1;
    private final FacebookVideosRootAlbum arg$2;

    private AddMomentsActivityV2$$Lambda$26(AddMomentsActivityV2 addMomentsActivityV2, FacebookVideosRootAlbum facebookVideosRootAlbum) {
        this.arg$1 = addMomentsActivityV2;
        this.arg$2 = facebookVideosRootAlbum;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, FacebookVideosRootAlbum facebookVideosRootAlbum) {
        return new AddMomentsActivityV2$$Lambda$26(addMomentsActivityV2, facebookVideosRootAlbum);
    }

    @Override
    public void call(Object obj) {
        // The GraphResponse cast runs before access$6000, so a non-null item of another type
        // throws ClassCastException and the handler is not called.
        AddMomentsActivityV2.access$6000(this.arg$1, this.arg$2, (GraphResponse) obj);
    }
}
