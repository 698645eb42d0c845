/*
 * Action1 bound to one activity; each emitted value is cast to FacebookAlbum and passed to
 * access$5900 along with that activity, so a non-null item of another type throws
 * ClassCastException.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$25 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$25(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$25(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$5900(this.arg$1, (FacebookAlbum) obj);
    }
}
