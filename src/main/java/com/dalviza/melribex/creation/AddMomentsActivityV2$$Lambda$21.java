/*
 * Action1 holding one activity; each emission, regardless of its value, calls loadFacebookAlbums
 * on it, so the emitted item serves only as a trigger and may be null.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$21 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$21(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$21(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.loadFacebookAlbums();
    }
}
