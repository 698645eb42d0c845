/*
 * Func1 with no captured state, so the factory always hands back one shared instance; each value
 * is cast to FacebookAlbum and mapped to the result of access$5800.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.creation.model.album.FacebookAlbum;


import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$24 implements Func1 {
    private static final AddMomentsActivityV2$$Lambda$24 instance = new AddMomentsActivityV2$$Lambda$24();

    private AddMomentsActivityV2$$Lambda$24() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return AddMomentsActivityV2.access$5800((FacebookAlbum) obj);
    }
}
