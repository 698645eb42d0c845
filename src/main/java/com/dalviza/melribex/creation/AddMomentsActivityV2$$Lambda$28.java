/*
 * Action1 that captures an activity and one Album when created, then passes each emitted List,
 * with that same Album, to access$6100. Every list handled by one instance is therefore tied to
 * that album.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.Album;

import java.util.List;

import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$28 implements Action1 {
    private final AddMomentsActivityV2 arg$1;
    private final Album arg$2;

    private AddMomentsActivityV2$$Lambda$28(AddMomentsActivityV2 addMomentsActivityV2, Album album) {
        this.arg$1 = addMomentsActivityV2;
        this.arg$2 = album;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, Album album) {
        return new AddMomentsActivityV2$$Lambda$28(addMomentsActivityV2, album);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$6100(this.arg$1, this.arg$2, (List) obj);
    }
}
